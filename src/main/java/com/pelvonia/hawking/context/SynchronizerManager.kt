/*
 * Coordinates every synchronizer that shares one connection config, credential and proxy
 * authentication: per-bundle collection synchronizers, reference-counted background (service)
 * synchronizers, temporary synchronizers, and the attachment, user and related-collections
 * synchronizers. Each bundle keeps a list of synchronizers with one current entry, and only the
 * current bundle's current synchronizer runs. A background synchronizer runs unless that bundle
 * synchronizer covers the same collection. Collections whose synchronizer stops are queued on the
 * related-collections synchronizer, and collections about to be synchronized directly are
 * cancelled there. Public start/stop go through a pause state machine, and every delegate failure
 * funnels into handle, which may stop the manager and reports a typed error.
 */
package com.pelvonia.hawking.context

import com.pelvonia.hawking.model.BundleDef
import com.pelvonia.synkron.ConnectionConfig
import com.pelvonia.synkron.Credential
import com.pelvonia.synkron.client.ClientError
import com.pelvonia.synkron.client.response.ResponseCode
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.Users
import com.pelvonia.synkron.model.collection.Collection
import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import com.pelvonia.synkron.model.sortAttribute.SortKey
import com.pelvonia.synkron.model.sortAttribute.SortOrder
import com.pelvonia.synkron.sync.CollectionSynchronizer
import com.pelvonia.synkron.sync.attachment.AttachmentSynchronizer
import com.pelvonia.synkron.sync.user.UserSynchronizer
import com.pelvonia.synkron.util.crashlytics.ApplicationLogger
import com.pelvonia.synkron.util.okhttp.ProxyAuthentication
import com.pelvonia.synkron.webAPI.DefaultWebAPI
import com.pelvonia.synkron.webAPI.WebAPI
import com.pelvonia.synkron.webAPI.WebAPIException
import com.pelvonia.synkron.webAPI.WebAPIResponseCode

/**
 * The manager sets itself as delegate of every synchronizer it owns or creates, so all failure
 * callbacks below reach handle.
 */
class SynchronizerManager(
    private val config: ConnectionConfig,
    private val users: Users,
    private val credential: Credential,
    private val authentication: ProxyAuthentication?,
    private val collections: List<Collection>,
    delegate: Delegate? = null
) : CollectionSynchronizer.Delegate, AttachmentSynchronizer.Delegate, UserSynchronizer.Delegate,
    RelatedCollectionsSynchronizer.Delegate {

    /**
     * SynchronizerManager 所包含的 synchronizer 遇到錯誤時會回報
     */
    interface Delegate {
        /**
         * Called from handle only while the manager is running; for authentication and
         * application-not-found errors the manager has already been stopped when this is called.
         */
        fun didFail(error: SynchronizerManagerError)
    }

    /**
     * RESUMED means start and stop act at once; PAUSED_START means resume will call internalStart;
     * PAUSED_STOP means resume only returns to RESUMED.
     */
    enum class PauseState {
        RESUMED,
        PAUSED_START,
        PAUSED_STOP
    }

    /**
     * NotUse lets addSynchronizer reuse an existing matching synchronizer; Use always makes a new
     * one and sets its query, which may be null. query() returns null for NotUse.
     */
    sealed class UseQuery {

        object NotUse : UseQuery()

        class Use(val query: Query?) : UseQuery()

        fun query() = if (this is Use) this.query else null
    }

    /**
     * The synchronizers list works like a stack: removeSynchronizer falls back to its last entry
     * as the new current one.
     */
    private class BundleItem {
        /**
         * @property [currentSynchronizer] 目前 bundle 需跑的 synchronizer
         */
        var currentSynchronizer: CollectionSynchronizer? = null

        /**
         * @property [synchronizers] 同一個 bundle 裡所有可用的 synchronizers, 包含停止狀態的
         */
        var synchronizers: MutableList<CollectionSynchronizer> = mutableListOf()
    }

    /**
     * Reference count that starts at 1 when created. Example: two service adds for one collection
     * give 2; the first remove leaves 1 and the synchronizer keeps running; the second reaches 0
     * and the entry is removed.
     */
    internal class BackgroundItem(val synchronizer: CollectionSynchronizer) {
        private var _count = 1

        fun decrement(): Int {
            return --_count
        }

        fun increment(): Int {
            return ++_count
        }
    }

    /**
     * Receives the SynchronizerManagerError built in handle; may be replaced at any time.
     */
    var delegate: Delegate? = delegate

    /**
     * [nullable] null 代表沒有 bundle, 不跑任何 bundle 的 synchronizer
     */
    var currentBundleDef: BundleDef? = null
        set(value) {
            // The field is stored before the early returns, so a bundle chosen while stopped is
            // picked up by the next internalStart.
            val old = field
            field = value
            // Comparison is by id, so assigning another BundleDef with the same id, or null over
            // null, changes nothing.
            if (value?.id == old?.id) return
            if (!running) return

            if (old != null) {
                val item = bundleItem(old.id)
                val currentSynchronizer = item.currentSynchronizer
                if (currentSynchronizer != null) {
                    currentSynchronizer.stop()
                    // The stopped synchronizer's collection is queued so its related collections
                    // still get synchronized.
                    enqueueCollectionToRelatedCollectionsSynchronizer(
                        currentSynchronizer
                    )
                }
                item.currentSynchronizer?.stop()
            }

            if (value != null) {
                val item = bundleItem(value.id)
                val currentSynchronizer = item.currentSynchronizer
                // Runs before the new bundle synchronizer starts, so a running background
                // synchronizer of the same collection is stopped first and never runs alongside
                // it.
                ensureBackgroundSynchronizersRunningWithBundleSynchronizerAboutToRun(
                    currentSynchronizer
                )
                // The new bundle may have no synchronizer yet; then only the background
                // synchronizers are adjusted.
                if (currentSynchronizer != null) {
                    currentSynchronizer.start()
                }
            } else {
                // With no bundle, every stopped background synchronizer is started.
                ensureBackgroundSynchronizersRunningWithBundleSynchronizerAboutToRun(null)
            }
        }

    /**
     * 用以記錄每個 bundle 裡不同 collection 的 synchronizer
     * @param [BundleItem] 用以記錄當前 bundle 所用的 synchronizer, 以及所有在這 bundle 下可被使用的 synchronizers
     */
    private val bundleItems: MutableMap<LocalId, BundleItem> = mutableMapOf()

    /**
     * 用以記錄 service 在跑的 synchronizers
     */
    private val backgroundItems: MutableMap<LocalId, BackgroundItem> =
        mutableMapOf()

    /**
     * Started by internalStart, but internalStop stops and clears them, so they must be added
     * again after a stop.
     */
    private val temporarySynchronizers: MutableSet<CollectionSynchronizer> = mutableSetOf()

    private val attachmentSynchronizer = AttachmentSynchronizer(
        collections, config, credential, authentication
    )

    private val userSynchronizer = UserSynchronizer(
        users, config, credential, authentication
    )

    /**
     * Use for synchronizing related collections.
     */
    private val relatedCollectionsSynchronizer =
        RelatedCollectionsSynchronizer(
            config, credential, authentication, collections
        )

    /**
     * Changed only by internalStart and internalStop; while it is true, pauseState is always
     * RESUMED, because resume resets the state before starting and pause stops before changing it.
     */
    var running = false
        private set
    var pauseState: PauseState = PauseState.RESUMED
        set(value) {
            field = value
        }

    /**
     * CollectionSynchronizer instances get their delegate when they are created in the methods
     * below.
     */
    init {
        attachmentSynchronizer.delegate = this
        userSynchronizer.delegate = this
        relatedCollectionsSynchronizer.delegate = this
    }

    /**
     * 只要沒有 pause 則執行 [internalStart]
     *
     * 否則只是更改 [pauseState] 等 [resume] 時在執行 [internalStart]
     */
    fun start() {
        if (pauseState == PauseState.RESUMED) {
            internalStart()
        } else {
            // Also turns PAUSED_STOP into PAUSED_START, so start followed by resume runs the
            // synchronizers.
            pauseState = PauseState.PAUSED_START
        }
    }

    /**
     * 只要沒有 pause 則執行 [internalStop]
     *
     * 否則只是更改 [pauseState], 之後 [resume] 時不會執行 [internalStart]
     */
    fun stop() {
        if (pauseState == PauseState.RESUMED) {
            internalStop()
        } else {
            pauseState = PauseState.PAUSED_STOP
        }
    }

    /**
     * 根據 state 處理 [internalStop] 決定之後 [resume] 要執行 [internalStart] 或什麼都不做
     */
    fun pause() {
        when (pauseState) {
            PauseState.PAUSED_START, PauseState.PAUSED_STOP -> return
            PauseState.RESUMED -> {
                val isRunning = running
                internalStop()
                // Remembers whether the manager was running so resume restores it. Example: a
                // running manager paused becomes PAUSED_START; a stopped one becomes PAUSED_STOP.
                pauseState = if (isRunning) PauseState.PAUSED_START else PauseState.PAUSED_STOP
            }
        }
    }

    /**
     * 進入 RESUMED 狀態並根據先前 [pauseState] 決定是否要執行 [internalStart]
     */
    fun resume() {
        if (pauseState == PauseState.RESUMED) return
        when (val pausing = pauseState) {
            PauseState.PAUSED_START, PauseState.PAUSED_STOP -> {
                pauseState = PauseState.RESUMED
                // The state is reset before internalStart so later start or stop calls act at
                // once.
                if (pausing == PauseState.PAUSED_START) internalStart()
            }
            else -> return
        }
    }

    /**
     * 依照 [currentBundleDef] [bundleItems] [backgroundItems] 開始 synchronizers
     */
    private fun internalStart() {
        // Start order is the bundle synchronizer, background synchronizers, related collections,
        // temporaries, attachments and users. running is set only at the end, so
        // ensureBackgroundSynchronizersRunningWithBundleSynchronizerAboutToRun returns at once
        // during this method.
        if (running) return

        ApplicationLogger.instance().log("SynchronizerManager start")

        val synchronizer = this.currentBundleSynchronizer()
        if (synchronizer != null) {
            synchronizer.start()
        }

        // Background synchronizers of the bundle synchronizer's collection stay stopped, because
        // canRun rejects them.
        backgroundItems.forEach { (_, backgroundItem) ->
            if (canRun(backgroundItem.synchronizer)) {
                backgroundItem.synchronizer.start()
            }
        }

        relatedCollectionsSynchronizer.start()

        temporarySynchronizers.forEach { it.start() }

        attachmentSynchronizer.start()

        userSynchronizer.start()

        running = true
    }

    private fun internalStop() {
        if (!running) return

        ApplicationLogger.instance().log("SynchronizerManager stop")

        // Stopping does not queue any collections for related synchronizing.
        relatedCollectionsSynchronizer.stop()

        val synchronizer = this.currentBundleSynchronizer()
        if (synchronizer != null) {
            synchronizer.stop()
        }

        backgroundItems.forEach { (_, backgroundItem) ->
            backgroundItem.synchronizer.stop()
        }

        temporarySynchronizers.forEach { it.stop() }
        // Temporary synchronizers are discarded here rather than kept for the next start.
        temporarySynchronizers.clear()

        attachmentSynchronizer.stop()

        userSynchronizer.stop()

        running = false
    }

    /**
     * 副作用會更改 [bundleItems] 等狀態
     *
     * @param [bundleId] 既有的 bundle 資料庫的 Id
     *
     * @param [sortAttribute] Default is UpdatedAt descending
     *
     * @return [CollectionSynchronizer] 成為該 bundle 目前使用的 synchronizer
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun addSynchronizer(
        bundleId: LocalId, collection: Collection,
        sortAttribute: SortAttribute?, useQuery: UseQuery
    ): CollectionSynchronizer {
        ApplicationLogger.instance().log("addSynchronizer ${bundleId.stringRepresentation}")

        // With NotUse, the last synchronizer in this bundle with the same collection id is reused
        // if its sort attribute is equal, or with any sort attribute when sortAttribute is null.
        var synchronizer: CollectionSynchronizer? = null
        val item = this.bundleItem(bundleId)
        if (useQuery is UseQuery.NotUse) {
            // search for same configured collection synchronizer to use
            synchronizer = item.synchronizers.lastOrNull {
                it.collection.id == collection.id && (sortAttribute == null || sortAttribute == it.sortAttribute)
            }
        }
        if (synchronizer == null) {
            // New synchronizers default to UpdatedAt descending when no sort attribute is given.
            val sortAtt = sortAttribute ?: SortAttribute(SortKey.UpdatedAt, SortOrder.descending)
            synchronizer = CollectionSynchronizer(
                collection, sortAtt, config, credential, authentication
            )
            synchronizer.delegate = this
            synchronizer.query = useQuery.query()
        }

        // stop the previous synchronizer of the current bundle if it is replaced
        if (bundleId == this.currentBundleDef?.id && running) {
            val previousSynchronizer =
                item.currentSynchronizer
            // Identity check: re-adding the synchronizer that is already current stops nothing.
            val needToStop = previousSynchronizer !== synchronizer
            if (needToStop) {
                if (previousSynchronizer != null) {
                    previousSynchronizer.stop()
                    // need to enqueue it for to synchronize its related collections
                    this.enqueueCollectionToRelatedCollectionsSynchronizer(previousSynchronizer)
                }

                // The returned synchronizer is not started by this method; only the replaced one
                // is stopped and the background synchronizers adjusted.
                ensureBackgroundSynchronizersRunningWithBundleSynchronizerAboutToRun(synchronizer)
            }
        }

        // A reused synchronizer is appended again, so the list can hold one instance more than
        // once.
        item.synchronizers.add(synchronizer)
        item.currentSynchronizer = synchronizer

        return synchronizer
    }

    /**
     * 副作用會更改 [bundleItems] 等狀態
     *
     * 移除後更改 currentSynchronizer 為最後一個可用的 synchronizer, 若沒有則不跑
     */
    fun removeSynchronizer(synchronizer: CollectionSynchronizer, bundleId: LocalId) {
        ApplicationLogger.instance().log("removeSynchronizer ${bundleId.stringRepresentation}")

        val item = bundleItem(bundleId)
        // The list is searched from the end by identity and only the last occurrence is removed;
        // if none matches, index stays -1 and the list is unchanged. Example: [a, b, a] minus a
        // gives [a, b].
        var index: Int = -1
        run {
            val iterator: MutableListIterator<CollectionSynchronizer> =
                item.synchronizers.listIterator(item.synchronizers.size)
            while (iterator.hasPrevious()) {
                if (iterator.previous() === synchronizer) {
                    // After previous() returns an element, nextIndex() is that element's own
                    // index.
                    index = iterator.nextIndex()
                    break
                }
            }
        }; if (index != -1) item.synchronizers.removeAt(index)

        // check current
        val currentSynchronizer =
            item.currentSynchronizer
        // Removing a synchronizer that is not current only shrinks the list.
        if (currentSynchronizer === synchronizer) {
            item.currentSynchronizer = item.synchronizers.lastOrNull()
            if (bundleId == this.currentBundleDef?.id && running) {
                val newCurrentSynchronizer =
                    item.currentSynchronizer
                // The new current may be the same instance when it was listed twice, e.g. [a, a]
                // minus a leaves a current and running.
                if (synchronizer !== newCurrentSynchronizer) {
                    synchronizer.stop()

                    // need to enqueue it for to synchronize its related collections
                    this.enqueueCollectionToRelatedCollectionsSynchronizer(synchronizer)

                    ensureBackgroundSynchronizersRunningWithBundleSynchronizerAboutToRun(
                        newCurrentSynchronizer
                    )

                    // The new current synchronizer covers its own collection, so any pending
                    // related-collection work for it is cancelled before it starts.
                    cancelRelatedCollectionsSynchronizer(
                        newCurrentSynchronizer
                    )

                    newCurrentSynchronizer?.start()
                }
            }
        }
    }

    /**
     * 副作用會更改 [temporarySynchronizers] 等狀態
     *
     * 不監控 local changes, [internalStop] 時會被全部移除
     */
    fun addTemporarySynchronizer(
        collection: Collection, sortAttribute: SortAttribute,
        useQuery: UseQuery, token: Any?
    ): CollectionSynchronizer {
        // Temporary synchronizers do not watch local changes and carry the caller's token.
        val synchronizer = CollectionSynchronizer(
            collection,
            sortAttribute, config, credential, authentication
        ).apply {
            this.query = useQuery.query()
            this.monitorLocalChanges = false
            this.token = token
        }
        synchronizer.delegate = this

        // Not started here. The caller starts it if the manager is running; otherwise internalStart does.
        temporarySynchronizers.add(synchronizer)

        return synchronizer
    }

    /**
     * Stops first, so a synchronizer not in the set is still stopped.
     */
    fun removeTemporarySynchronizer(synchronizer: CollectionSynchronizer) {
        synchronizer.stop()

        temporarySynchronizers.remove(synchronizer)
    }

    /**
     * @see addBackgroundSynchronizer
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun addSynchronizerForService(collection: Collection): CollectionSynchronizer {
        ApplicationLogger.instance()
            .log("addSynchronizerForService ${collection.id.stringRepresentation}")
        // Returns the shared synchronizer when one already exists for the collection, raising its
        // count.
        return addBackgroundSynchronizer(collection)
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun removeSynchronizerForService(synchronizer: CollectionSynchronizer) {
        ApplicationLogger.instance()
            .log("removeSynchronizerForService ${synchronizer.collection.id.stringRepresentation}")
        // Works by collection id, so it decrements the shared count of whatever synchronizer
        // serves that collection.
        removeBackgroundSynchronizer(
            synchronizer.collection.id
        )
    }

    /**
     * Public entry for queueing a collection directly; the private overload takes the collection
     * from a synchronizer.
     */
    fun enqueueCollectionToRelatedCollectionsSynchronizer(collection: Collection) {
        relatedCollectionsSynchronizer.enqueueCollection(collection)
    }

    private fun enqueueCollectionToRelatedCollectionsSynchronizer(synchronizer: CollectionSynchronizer) {
        relatedCollectionsSynchronizer.enqueueCollection(synchronizer.collection)
    }

    /**
     * Builds a new DefaultWebAPI on each call with the manager's connection settings.
     */
    fun webAPI(): WebAPI = DefaultWebAPI(config, credential, authentication)

    /**
     * 副作用會更改 [backgroundItems] 等狀態
     *
     * [backgroundItems] 已有同一 collection 的配置時沿用並增加計數, 否則新建
     *
     * @see removeBackgroundSynchronizer
     */
    private fun addBackgroundSynchronizer(collection: Collection): CollectionSynchronizer {
        val backgroundItem = backgroundItems[collection.id]

        val synchronizer: CollectionSynchronizer
        if (backgroundItem != null) {
            backgroundItem.increment()
            synchronizer =
                backgroundItem.synchronizer
        } else {
            synchronizer = CollectionSynchronizer(
                collection, SortAttribute(
                    SortKey.UpdatedAt,
                    SortOrder.descending
                ), config, credential, authentication
            )
            synchronizer.delegate = this
            backgroundItems[collection.id] = BackgroundItem(synchronizer)
            ApplicationLogger.instance().log("addBackgroundSynchronizer, count: ${backgroundItems.size}")
        }
        // A new or reused background synchronizer starts only when the manager is running, it is
        // idle, and the current bundle synchronizer is not on the same collection; its collection
        // is first cancelled on the related-collections synchronizer.
        if (running && !synchronizer.running && canRun(synchronizer)) {
            cancelRelatedCollectionsSynchronizer(
                synchronizer
            )
            synchronizer.start()
        }
        return synchronizer
    }

    /**
     * 必須與 [addBackgroundSynchronizer] 成對使用
     *
     * 副作用會更改 [backgroundItems] 等狀態, 計數歸零時移除並停止
     */
    private fun removeBackgroundSynchronizer(collectionId: LocalId) {
        // Throws if no add preceded this remove for the collection.
        val backgroundItem = backgroundItems[collectionId]!!
        val synchronizer = backgroundItem.synchronizer

        val count = backgroundItem.decrement()
        if (count == 0) {
            backgroundItems.remove(collectionId)
            // When the manager is stopped, internalStop has already stopped it.
            if (running) synchronizer.stop()
        }
        ApplicationLogger.instance()
            .log("removeBackgroundSynchronizer, count: ${backgroundItems.size}")
    }

    override fun collectionSynchronizerDidFailWithAuthenticationError(throwable: Throwable) {
        handle(throwable, true)
    }

    override fun collectionSynchronizerDidFailWithServerError(throwable: Throwable) {
        handle(throwable, false)
    }

    override fun userSynchronizerDidFailWithAuthenticationError(exception: WebAPIException) {
        handle(exception, true)
    }

    override fun userSynchronizerDidFailWithServerError(exception: WebAPIException) {
        handle(exception, false)
    }

    override fun attachmentSynchronizerDidFailWithAuthenticationError(exception: WebAPIException) {
        handle(exception, true)
    }

    override fun attachmentSynchronizerDidFailWithServerError(exception: WebAPIException) {
        handle(exception, false)
    }

    /**
     * Failures that arrive while stopped are dropped. Since running implies RESUMED, stop() here
     * runs internalStop directly.
     */
    private fun handle(throwable: Throwable, authenticationError: Boolean) {
        if (!running) return
        if (authenticationError) {
            stop()
        }

        // Application-not-found can arrive as either exception type, from any callback. Example: a
        // ClientError with APPLICATION_NOT_FOUND reported as a server error still stops the
        // manager and is reported as APPLICATION_NOT_FOUND.
        var isApplicationNotFoundError =
            (throwable is WebAPIException) &&
                    throwable.isResponseCode(WebAPIResponseCode.APPLICATION_NOT_FOUND)
        if (!isApplicationNotFoundError) {
            isApplicationNotFoundError = (throwable is ClientError) &&
                    throwable.isResponseWithCode(ResponseCode.APPLICATION_NOT_FOUND)
        }

        // Priority is application-not-found, then authentication, then OTHER; the second stop()
        // after an authentication stop does nothing, as running is already false.
        val error = if (isApplicationNotFoundError) {
            stop()

            SynchronizerManagerError.Type.APPLICATION_NOT_FOUND
        } else if (authenticationError) {
            SynchronizerManagerError.Type.AUTHENTICATION_FAILED
        } else {
            SynchronizerManagerError.Type.OTHER
        }

        this.delegate?.didFail(
            SynchronizerManagerError(
                error, throwable.message
            )
        )
    }

    /**
     * 停止所有 synchronizer 並釋放 userSynchronizer
     */
    fun dispose() {
        ApplicationLogger.instance().log("SynchronizerManager dispose")
        // Goes through the pause-aware stop; when paused, the synchronizers are already stopped
        // and the state becomes PAUSED_STOP.
        stop()

        userSynchronizer.dispose()
    }

    /**
     * Related-collection work is skipped for a collection served by the current bundle
     * synchronizer or by any background entry, even one that is currently stopped.
     */
    override fun relatedCollectionsSynchronizerShouldSynchronizeCollection(collection: Collection): Boolean {
        val synchronizer =
            this.currentBundleSynchronizer()
        if (synchronizer != null && synchronizer.collection.id == collection.id) return false

        return backgroundItems[collection.id] == null
    }

    override fun relatedCollectionsSynchronizerDidFailWithAuthenticationError(throwable: Throwable) {
        handle(throwable, true)
    }

    override fun relatedCollectionsSynchronizerDidFailWithServerError(throwable: Throwable) {
        handle(throwable, false)
    }

    /**
     * Unknown attachment errors and upload reservations are not passed on to the delegate.
     */
    override fun attachmentSynchronizerDidFailWithUnknownError(exception: Throwable) {
    }

    override fun attachmentSynchronizerDidReserveUploading(attachmentId: GlobalId) {
    }

    /**
     * 目前 bundle 的 synchronizer 不是同一個 collection 時, background synchronizer 才可執行
     */
    private fun canRun(backgroundSynchronizer: CollectionSynchronizer): Boolean {
        val synchronizer =
            this.currentBundleSynchronizer()
        // True also when no bundle or bundle synchronizer is active.
        return synchronizer == null || synchronizer.collection.id != backgroundSynchronizer.collection.id
    }

    /**
     * 取得 [bundleId] 的 [BundleItem], 沒有則建立
     */
    private fun bundleItem(bundleId: LocalId): BundleItem {
        // Creates and stores an empty item on first access, even for lookups made while removing.
        return this.bundleItems.getOrPut(bundleId) {
            BundleItem()
        }
    }

    private fun cancelRelatedCollectionsSynchronizer(synchronizer: CollectionSynchronizer?) {
        synchronizer
            ?.let { relatedCollectionsSynchronizer.cancelSynchronizingCollection(it.collection.id) }
    }

    /**
     * 與 [bundleSynchronizer] 同一 collection 的 background synchronizer 停止, 其餘未執行的則開始
     */
    private fun ensureBackgroundSynchronizersRunningWithBundleSynchronizerAboutToRun(
        bundleSynchronizer: CollectionSynchronizer?
    ) {
        // Example: the bundle synchronizer covers X, background X is running, background Y is
        // stopped; X is stopped, Y is cancelled on the related-collections synchronizer and
        // started. Does nothing while the manager is stopped.
        if (!running) return

        ApplicationLogger.instance()
            .log("ensureBackgroundSynchronizersRunningWithBundleSynchronizerAboutToRun")

        backgroundItems.forEach { (_, backgroundItem) ->
            val backgroundSynchronizer = backgroundItem.synchronizer
            if (backgroundSynchronizer.running) {
                if (backgroundSynchronizer.collection.id == bundleSynchronizer?.collection?.id) backgroundSynchronizer.stop()
            } else {
                if (backgroundSynchronizer.collection.id != bundleSynchronizer?.collection?.id) {
                    // need to cancel the collection from relatedCollectionsSynchronizer
                    cancelRelatedCollectionsSynchronizer(
                        backgroundSynchronizer
                    )
                    backgroundSynchronizer.start()
                }
            }
        }
    }

    /**
     * [currentBundleDef] 目前使用的 synchronizer
     */
    private fun currentBundleSynchronizer(): CollectionSynchronizer? {
        // Null when there is no bundle, the bundle has no item, or the item has no current
        // synchronizer.
        return currentBundleDef
            ?.let { this.bundleItems[it.id] }
            ?.currentSynchronizer
    }

    companion object {
        @Suppress("unused")
        private const val TAG = "SynchronizerManager"
    }
}
