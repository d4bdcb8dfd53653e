/*
 * Turns collection notifications into queued attachment sync items and runs them through an
 * APISynchronizer, for which this class is the delegate. start launches the API synchronizer and
 * subscribes, per collection, to attachment requests, thumbnail requests and, when
 * monitorLocalChanges is set, local attachment changes; stop undoes both. Each handler reads the
 * notification's params, builds an item and enqueues it. When the API synchronizer later asks for
 * an item to be processed, the item is handed the collections map. Failure callbacks are forwarded
 * unchanged to the optional delegate.
 */
package com.pelvonia.synkron.sync.attachment

import com.pelvonia.synkron.ConnectionConfig
import com.pelvonia.synkron.Credential
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalAttachment
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.ThumbnailSize
import com.pelvonia.synkron.model.collection.Collection
import com.pelvonia.synkron.model.collection.COLLECTION_ATTACHMENT_ID_USER_INFO_KEY
import com.pelvonia.synkron.model.collection.COLLECTION_ATTACHMENT_REQUESTED
import com.pelvonia.synkron.model.collection.COLLECTION_CHANGE_LOCAL_ATTACHMENT
import com.pelvonia.synkron.model.collection.COLLECTION_IMMEDIATE_USER_INFO_KEY
import com.pelvonia.synkron.model.collection.COLLECTION_LOCAL_ATTACHMENT_USER_INFO_KEY
import com.pelvonia.synkron.model.collection.COLLECTION_THUMBNAIL_REQUESTED
import com.pelvonia.synkron.model.collection.COLLECTION_THUMBNAIL_SIZE_USER_INFO_KEY
import com.pelvonia.synkron.sync.api.APISyncItem
import com.pelvonia.synkron.sync.api.APISynchronizer
import com.pelvonia.synkron.sync.api.CompletionResult
import com.pelvonia.synkron.sync.api.defaultAPISynchronizerFactory
import com.pelvonia.synkron.util.Notification
import com.pelvonia.synkron.util.NotificationCenter
import com.pelvonia.synkron.util.okhttp.ProxyAuthentication
import com.pelvonia.synkron.webAPI.WebAPI
import com.pelvonia.synkron.webAPI.WebAPIException

class AttachmentSynchronizer(
    collections: List<Collection>,
    config: ConnectionConfig,
    credential: Credential,
    authentication: ProxyAuthentication?,
    apiSynchronizerFactory: (ConnectionConfig, Credential, ProxyAuthentication?) -> APISynchronizer = defaultAPISynchronizerFactory
) : APISynchronizer.Delegate {

    /**
     * Receives the three kinds of failure passed on from the API synchronizer, plus one call each
     * time a local attachment is queued for upload.
     */
    interface Delegate {

        fun attachmentSynchronizerDidFailWithAuthenticationError(exception: WebAPIException)
        fun attachmentSynchronizerDidFailWithServerError(exception: WebAPIException)
        fun attachmentSynchronizerDidFailWithUnknownError(exception: Throwable)

        fun attachmentSynchronizerDidReserveUploading(attachmentId: GlobalId)
    }

    var delegate: Delegate? = null

    val running: Boolean
        get() = this._running

    /**
     * Set true only at the end of start and false at the start of stop; it is kept separately from
     * apiSynchronizer.running.
     */
    private var _running: Boolean = false

    val collections: Map<LocalId, Collection>

    private val apiSynchronizer: APISynchronizer

    /**
     * The handles returned by addObserver, kept so that stop removes exactly the observers that
     * start added.
     */
    private var observers = listOf<NotificationCenter.Observer>()

    constructor(
        collection: Collection,
        config: ConnectionConfig,
        credential: Credential,
        authentication: ProxyAuthentication?,
        apiSynchronizerFactory: (ConnectionConfig, Credential, ProxyAuthentication?) -> APISynchronizer = defaultAPISynchronizerFactory
    ) : this(listOf(collection), config, credential, authentication, apiSynchronizerFactory)

    /**
     * Read only inside start, so changing it while running neither adds nor removes the
     * local-change observer until the next stop and start.
     */
    var monitorLocalChanges: Boolean = true
        set(value) {
            field = value
            if (apiSynchronizer.running) {
                // we can do nothing
            }
        }

    /**
     * Copied into each FetchThumbnailSyncItem when its request arrives, so a change affects only
     * requests received afterwards.
     */
    var retryFetchingThumbnail: Boolean = true

    init {
        // Keyed by collection id; if two collections share an id, the later pair in the list wins
        // and only that collection is subscribed to.
        this.collections = mapOf(
            *collections.map { it.id to it }.toTypedArray()
        )
        this.apiSynchronizer = apiSynchronizerFactory(
            config,
            credential,
            authentication
        )
        // Registered here so that processing requests and failures from the API synchronizer come
        // back to this object.
        this.apiSynchronizer.delegate = this
    }

    fun start() {
        // The queue is started before any observer is added, so it is already running when
        // handlers begin enqueuing items.
        this.apiSynchronizer.start()
        // Each collection contributes two observers, or three with monitorLocalChanges; for
        // example, two collections with monitoring on give six handles.
        this.observers = this.collections.values.flatMap { collection ->
            mutableListOf<NotificationCenter.Observer>().also {
                // remote
                it += NotificationCenter.defaultCenter.addObserver(
                    Notification.Name.COLLECTION_ATTACHMENT_REQUESTED,
                    collection,
                    this::collectionAttachmentRequestedNotification
                )
                it += NotificationCenter.defaultCenter.addObserver(
                    name = Notification.Name.COLLECTION_THUMBNAIL_REQUESTED,
                    sender = collection,
                    handler = this::collectionThumbnailRequestedNotification
                )
                // The local-change observer is added before notifyLocalAttachmentChanges is
                // called, so it is already in place for anything that call posts.
                if (this.monitorLocalChanges) {
                    it += NotificationCenter.defaultCenter.addObserver(
                        name = Notification.Name.COLLECTION_CHANGE_LOCAL_ATTACHMENT,
                        sender = collection,
                        handler = this::collectionChangeLocalAttachmentNotification
                    )
                    // local
                    collection.notifyLocalAttachmentChanges()
                }
            }
        }
        this._running = true
    }

    fun stop() {
        // The list is reset after removal, so a second stop removes nothing.
        this._running = false
        this.apiSynchronizer.stop()
        this.observers.forEach(NotificationCenter.defaultCenter::removeObserver)
        this.observers = listOf()
    }

    /**
     * Every item queued here must be an AttachmentSyncItem, or the cast throws ClassCastException.
     * The completion is passed straight through, so the item's result goes back to the API
     * synchronizer unchanged.
     */
    override fun apiSynchronizerProcessAPIItem(
        processItem: APISyncItem,
        withWebAPI: WebAPI,
        completion: (CompletionResult?) -> Unit
    ) {
        (processItem as AttachmentSyncItem).process(
            collections = this.collections,
            webAPI = withWebAPI,
            completion = completion
        )
    }

    /**
     * If no delegate is set, these failures are dropped.
     */
    override fun apiSynchronizerDidFailWithAuthenticationError(exception: WebAPIException) {
        this.delegate?.attachmentSynchronizerDidFailWithAuthenticationError(exception)
    }

    override fun apiSynchronizerDidFailWithServerError(exception: WebAPIException) {
        this.delegate?.attachmentSynchronizerDidFailWithServerError(exception)
    }

    override fun apiSynchronizerDidFailWithUnknownError(throwable: Throwable) {
        this.delegate?.attachmentSynchronizerDidFailWithUnknownError(throwable)
    }

    // notification

    private fun collectionThumbnailRequestedNotification(notification: Notification) {
        // The handler expects a Collection sender and params with an id, a size and an immediate
        // flag; if params are null or a value is missing or of another type, the !! or the casts
        // throw.
        val collection = notification.sender as Collection
        val userInfo = notification.params!!
        val attachmentId = userInfo[Notification.ParamKey.COLLECTION_ATTACHMENT_ID_USER_INFO_KEY] as GlobalId
        val thumbnailSize = userInfo[Notification.ParamKey.COLLECTION_THUMBNAIL_SIZE_USER_INFO_KEY] as ThumbnailSize
        val immediate = userInfo[Notification.ParamKey.COLLECTION_IMMEDIATE_USER_INFO_KEY] as Boolean

        val syncItem = FetchThumbnailSyncItem(
            collectionId = collection.id,
            attachmentId = attachmentId,
            size = thumbnailSize,
            retry = this.retryFetchingThumbnail
        )
        // The immediate flag is taken from the notification rather than fixed.
        this.apiSynchronizer.enqueueSyncItem(
            item = syncItem,
            immediate = immediate
        )
    }

    private fun collectionAttachmentRequestedNotification(notification: Notification) {
        val collection = notification.sender as Collection
        val userInfo = notification.params!!
        val attachmentId = userInfo[Notification.ParamKey.COLLECTION_ATTACHMENT_ID_USER_INFO_KEY] as GlobalId

        val syncItem = FetchAttachmentSyncItem(
            collectionId = collection.id,
            attachmentId = attachmentId
        )
        // Attachment requests are always enqueued as immediate, unlike thumbnail requests.
        this.apiSynchronizer.enqueueSyncItem(
            item = syncItem,
            immediate = true
        )
    }

    private fun collectionChangeLocalAttachmentNotification(notification: Notification) {
        val collection = notification.sender as Collection
        val userInfo = notification.params!!
        val localAttachment =
            userInfo[Notification.ParamKey.COLLECTION_LOCAL_ATTACHMENT_USER_INFO_KEY] as LocalAttachment
        // A local attachment that carries an error is skipped: nothing is enqueued and the
        // delegate is not told.
        if (localAttachment.error == null) {
            val syncItem = InsertAttachmentSyncItem(
                collectionId = collection.id,
                attachmentId = localAttachment.id
            )
            this.apiSynchronizer.enqueueSyncItem(syncItem)
            // The delegate is told only after the item is queued, using the local attachment's id;
            // the enqueue uses the default immediate setting.
            this.delegate?.attachmentSynchronizerDidReserveUploading(localAttachment.id)
        }
    }

}
