/*
 * Keeps one collection in sync by driving a RecordSyncQueue through endpoint lookup, connection,
 * authentication and then item processing. processSyncItem runs one step per call, guarded by the
 * processing flag. Each completion clears the flag and calls processNextSyncItem to schedule the
 * next step. Local changes, server pushes, query changes and fetchNext enqueue items, and results
 * and failures go to the delegate. On an error the client is dropped, the queue returns to
 * ENDPOINT, and a Connectivity monitor pauses processing until its restart closure resumes it.
 */
package com.pelvonia.synkron.sync.record

import com.pelvonia.synkron.util.Notification
import com.pelvonia.synkron.ConnectionConfig
import com.pelvonia.synkron.Credential
import com.pelvonia.synkron.client.Client
import com.pelvonia.synkron.client.ClientConfig
import com.pelvonia.synkron.client.ClientDelegate
import com.pelvonia.synkron.client.ClientError
import com.pelvonia.synkron.client.ValueMarker
import com.pelvonia.synkron.client.request.SelectRequest
import com.pelvonia.synkron.client.response.RecordsResponse
import com.pelvonia.synkron.client.response.ResponseCode
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.collection.Collection
import com.pelvonia.synkron.model.collection.COLLECTION_CHANGE_LOCAL_RECORD
import com.pelvonia.synkron.model.collection.COLLECTION_LOCAL_RECORD_USER_INFO_KEY
import com.pelvonia.synkron.model.record.LocalRecord
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import com.pelvonia.synkron.sync.Connectivity
import com.pelvonia.synkron.sync.DefaultConnectivity
import com.pelvonia.synkron.sync.NETWORK_DID_RESUME
import com.pelvonia.synkron.sync.NETWORK_WILL_PAUSE
import com.pelvonia.synkron.sync.Reachability
import com.pelvonia.synkron.util.Either
import com.pelvonia.synkron.util.Executor
import com.pelvonia.synkron.util.MainThreadExecutor
import com.pelvonia.synkron.util.NotificationCenter
import com.pelvonia.synkron.util.crashlytics.ApplicationLogger
import com.pelvonia.synkron.util.okhttp.ProxyAuthentication
import com.pelvonia.synkron.webAPI.WebAPI
import com.pelvonia.synkron.webAPI.WebAPIAsync
import com.pelvonia.synkron.webAPI.WebAPIErrorType
import com.pelvonia.synkron.webAPI.WebAPIException

val Notification.Name.Companion.RECORD_SYNCHRONIZER_DID_PAUSE: Notification.Name
    get() = Notification.Name("RECORD_SYNCHRONIZER_DID_PAUSE")

val Notification.Name.Companion.RECORD_SYNCHRONIZER_DID_RESUME: Notification.Name
    get() = Notification.Name("RECORD_SYNCHRONIZER_DID_RESUME")

class RecordSynchronizer constructor(
    override val collection: Collection,
    override val sortAttribute: SortAttribute,
    private val connectionConfig: ConnectionConfig,
    private val credential: Credential,
    private val authentication: ProxyAuthentication?,
    private val webAPIFactory: (ConnectionConfig, Credential, ProxyAuthentication?) -> WebAPI,
    private val clientFactory: (ClientConfig, ProxyAuthentication?) -> Client = { clientConfig, authentication -> Client(clientConfig, authentication) },
    private val connectivityFactory: (Int, (() -> Unit)) -> Connectivity = { errorCount, restartClosure -> DefaultConnectivity(errorCount, restartClosure, reachability = Reachability.instance()) },
    private val executor: Executor = MainThreadExecutor()
) : RecordSyncItemResolver, ClientDelegate, RecordSyncItem.Delegate {
    companion object {
        /**
         * Shared by all instances. Every start adds one, stop subtracts one only when a queue
         * exists, and the value is only logged.
         */
        private var ACTIVE_INSTANCES_COUNT = 0
    }
    interface Delegate {
        fun recordSynchronizerDidProcessRecords(records: List<Record>)
        fun recordSynchronizerDidComplete()
        fun recordSynchronizerDidFailWithAuthenticationError(throwable: Throwable)
        fun recordSynchronizerDidFailWithUnknownError(throwable: Throwable)
        fun recordSynchronizerDidFailWithServerError(throwable: Throwable)
    }
    var delegate: Delegate? = null
    override var token: Any? = null
    override var fetchAllRecords: Boolean = false
    override var batch: Boolean = false
    override var valueMarker: ValueMarker? = null
    override var query: Query? = null
        set(value) {
            // A query that differs by equality discards the value marker. Once start has created
            // the queue, it also enqueues FetchNextRecordsSyncItem(false) unless one is already
            // queued; setting an equal query does nothing.
            val query = field
            field = value
            if (query != value) {
                this.valueMarker = null
                if (this.queue != null) {
                    enqueueFetchNextRecordsSyncItemWithFirst(false)
                }
            }
        }
    var monitorLocalChanges: Boolean = true
    override var fetchRecordsLimit: Int = 100
    private val deviceId = connectionConfig.deviceId
    // Stays true from the start of a step until its callback returns, which keeps a second step
    // from starting while a request is outstanding.
    internal var processing: Boolean = false
    // Kept so that stop can call cancelWithResolver on the in-flight item.
    internal var processingItem: RecordSyncItem? = null
    internal var queue: RecordSyncQueue? = null
    private var processingWebApiAsync: WebAPIAsync? = null
    private var client: Client? = null
    private var clientConfig: ClientConfig? = null
    private var connectivity: Connectivity? = null
    private var changeLocalRecord: NotificationCenter.Observer? = null
    // Reset to 0 by a successful connect, and passed to connectivityFactory when a monitor is
    // created.
    private var errorCount: Int = 0

    fun start() {
        ACTIVE_INSTANCES_COUNT += 1
        ApplicationLogger.instance().log("start recordSynchronizer, active count: $ACTIVE_INSTANCES_COUNT")
        this.queue = RecordSyncQueue()
        // enqueueSyncItem both queues this first item and schedules the first step, which is the
        // ENDPOINT lookup of the new queue.
        this.enqueueSyncItem(if (this.valueMarker != null) FetchNewRecordsSyncItem() else FetchNextRecordsSyncItem(true))
        if (this.monitorLocalChanges) {
            this.changeLocalRecord = NotificationCenter.defaultCenter.addObserver(Notification.Name.COLLECTION_CHANGE_LOCAL_RECORD, this.collection) { notification ->
                this.collectionChangeLocalRecordNotification(notification)
            }
            // The observer is registered first, so any COLLECTION_CHANGE_LOCAL_RECORD notification
            // posted by this call already reaches collectionChangeLocalRecordNotification.
            this.collection.notifyLocalRecordChanges()
        }
    }

    fun stop() {
        // The queue is null before start or after a previous stop, so repeated calls change
        // neither the count nor any state.
        if (this.queue != null) {
            ACTIVE_INSTANCES_COUNT -= 1
            ApplicationLogger.instance().log("stop recordSynchronizer, active count: $ACTIVE_INSTANCES_COUNT")
            this.executor.stop()
            this.stopConnectivity()
            this.processingItem?.let {
                // Lets the in-flight item undo its side effects; for example, ModifyRecordSyncItem
                // releases its record lock.
                it.cancelWithResolver(this)
                this.processingItem = null
            }
            this.changeLocalRecord?.let {
                NotificationCenter.defaultCenter.removeObserver(it)
                this.changeLocalRecord = null
            }
            this.client?.let {
                it.disconnect()
                // Clearing the delegate stops this client's pushes and errors from reaching this
                // synchronizer.
                it.delegate = null
                this.client = null
                this.clientConfig = null
            }
            this.processingWebApiAsync?.let {
                it.cancel()
                this.processingWebApiAsync = null
            }
            // With the queue gone, processSyncItem returns at once. Resetting processing lets a
            // later start schedule steps again.
            this.queue = null
            this.processing = false
        }
    }

    // Uses queue!!, so this may only be called between start and stop.
    private fun enqueueSyncItem(item: RecordSyncItem) {
        queue!!.enqueueItem(item)
        this.processNextSyncItem()
    }

    internal fun processNextSyncItem() {
        // Nothing is scheduled while a step runs or connectivity is paused. The running step's
        // completion, or the connectivity restart closure, calls this again later.
        if (!this.processing && !this.pausing()) {
            this.executor.postImmediate { this.processSyncItem() }
        }
    }

    private fun processSyncItem() {
        val queue = this.queue
        // Rechecked here because several posts can be waiting before the first one runs and sets
        // processing.
        if (queue == null || this.processing) {
            return
        }
        this.processing = true
        // Walk through endpoint lookup, connection and authentication before processing queued sync items
        when (queue.state) {
            RecordSyncQueue.State.ENDPOINT -> {
                // The call is kept so stop can cancel it.
                this.processingWebApiAsync = this.webAPIFactory(this.connectionConfig, this.credential, this.authentication)
                    .applicationEndpoint { either ->
                        this.processing = false
                        this.processingWebApiAsync = null
                        when (either) {
                            is Either.Right -> {
                                this.clientConfig = either.right
                                queue.state = RecordSyncQueue.State.CONNECT
                                this.processNextSyncItem()
                            }
                            is Either.Left -> {
                                // Authentication failures go to the delegate without handleError.
                                // No monitor starts, and the queue stays in ENDPOINT with nothing
                                // scheduled to retry.
                                if (either.left is WebAPIException && (either.left as WebAPIException).isAuthenticationError()) {
                                    this.delegate?.recordSynchronizerDidFailWithAuthenticationError(either.left)
                                }
                                else {
                                    this.handleError(either.left)
                                }
                            }
                        }
                    }
            }
            RecordSyncQueue.State.CONNECT -> {
                // clientConfig comes from the ENDPOINT step, and a fresh client is built each time
                // because handleError discards the old one.
                this.client = this.clientFactory(this.clientConfig!!, this.authentication)
                this.client?.delegate = this
                this.client?.connectWithCompletion { either ->
                    this.processing = false
                    when (either) {
                        is Either.Right -> {
                            queue.state = RecordSyncQueue.State.AUTHENTICATE
                            // A successful connect resets the count that later connectivity
                            // monitors receive.
                            this.errorCount = 0
                            this.processNextSyncItem()
                        }
                        is Either.Left -> {
                            // In this step, FORBIDDEN counts as an authentication failure.
                            if (either.left is ClientError && (either.left as ClientError).isResponseWithCode(ResponseCode.FORBIDDEN)) {
                                this.delegate?.recordSynchronizerDidFailWithAuthenticationError(either.left)
                            }
                            else {
                                this.handleError(either.left)
                            }
                        }
                    }
                }
            }
            RecordSyncQueue.State.AUTHENTICATE -> {
                // Only a successful reply moves the queue to SYNC, and AUTHENTICATION_FAILED is
                // reported as an authentication error.
                val request = SelectRequest(this.collection.id, this.sortAttribute, this.credential, this.deviceId)
                this.client?.sendRequest(request) { either ->
                    this.processing = false
                    when (either) {
                        is Either.Right -> {
                            queue.state = RecordSyncQueue.State.SYNC
                            this.processNextSyncItem()
                        }
                        is Either.Left -> {
                            if (either.left is ClientError && (either.left as ClientError).isResponseWithCode(ResponseCode.AUTHENTICATION_FAILED)) {
                                this.delegate?.recordSynchronizerDidFailWithAuthenticationError(either.left)
                            }
                            else {
                                this.handleError(either.left)
                            }
                        }
                    }
                }
            }
            RecordSyncQueue.State.SYNC -> {
                // reserveItem removes the head item. It is dequeued once processResponse returns,
                // or released back to the head if it throws.
                val item = queue.reserveItem()
                if (item != null) {
                    item.createWithResolver(this)?.let { request ->
                        this.processingItem = item
                        item.sendRequest(request, client!!) { either ->
                            try {
                                // The synchronizer acts as both resolver and item delegate. Any
                                // follow-up item is queued by priority after the current item is
                                // dequeued.
                                val nextItem = item.processResponse(either, this, this)
                                queue.dequeueItem()
                                nextItem?.let { this.queue?.enqueueItem(it) }
                            }
                            catch (exception: Exception) {
                                // The item returns to the head of the queue. handleError then
                                // switches to ENDPOINT and pauses, so the retry comes after
                                // reconnecting.
                                queue.releaseItem()
                                handleError(exception)
                            }
                            this.processingItem = null
                            this.processing = false
                            // After an error, pausing() is true, so this schedules nothing until
                            // the restart closure runs.
                            this.processNextSyncItem()
                        }
                    } ?: run {
                        // A null request means the item had nothing to send, such as a record that
                        // could not be locked. The item is dropped and the next one is scheduled.
                        queue.dequeueItem()
                        this.processing = false
                        this.processNextSyncItem()
                    }
                }
                else {
                    this.processing = false
                    // An empty queue in SYNC reports completion, and processing rests until
                    // something is enqueued.
                    delegate?.recordSynchronizerDidComplete()
                }
            }
        }
    }

    internal fun handleError(error: Throwable) {
        // ClientError.Disconnected and any throwable that is neither ClientError nor
        // WebAPIException count as unknown errors. Every other ClientError, and a WebAPIException
        // of type ErrorResponse, InvalidResponse or UnknownError, count as server errors.
        val serverError = when (error) {
            is ClientError -> error !is ClientError.Disconnected
            is WebAPIException -> when (error.type) {
                is WebAPIErrorType.ErrorResponse, is WebAPIErrorType.InvalidResponse, is WebAPIErrorType.UnknownError -> true
                else -> false
            }
            else -> false
        }
        // Dropping the client and returning to ENDPOINT means recovery repeats the lookup, connect
        // and authentication.
        this.client?.disconnect()
        this.client?.delegate = null
        this.client = null
        this.queue?.state = RecordSyncQueue.State.ENDPOINT
        this.startConnectivity()
        // The increment comes after startConnectivity, so a monitor created here receives the
        // count from before this error.
        this.errorCount += 1
        if (serverError) {
            this.delegate?.recordSynchronizerDidFailWithServerError(error)
        }
        else {
            this.delegate?.recordSynchronizerDidFailWithUnknownError(error)
        }
    }

    private fun startConnectivity() {
        // Only one monitor exists at a time, so further errors while paused only raise errorCount.
        if (this.connectivity != null) {
            return
        }
        NotificationCenter.defaultCenter.postNotification(Notification.Name.NETWORK_WILL_PAUSE, this)
        // The restart closure ends the pause. If a value marker exists, it enqueues
        // FetchNewRecordsSyncItem unless one is queued; otherwise it enqueues
        // FetchNextRecordsSyncItem(true), replacing any queued one. That enqueue then schedules
        // the ENDPOINT step.
        this.connectivity = this.connectivityFactory(this.errorCount) {
            this.stopConnectivity()
            NotificationCenter.defaultCenter.postNotification(Notification.Name.RECORD_SYNCHRONIZER_DID_RESUME, this)
            if (this.valueMarker != null) {
                this.enqueueNonDuplicatedSyncItem(FetchNewRecordsSyncItem())
            }
            else {
                this.enqueueFetchNextRecordsSyncItemWithFirst(true)
            }
        }
        this.connectivity?.start()
        NotificationCenter.defaultCenter.postNotification(Notification.Name.RECORD_SYNCHRONIZER_DID_PAUSE, this)
    }

    private fun stopConnectivity() {
        this.connectivity?.let {
            // The field is cleared before it.stop(), so pausing() already returns false.
            // NETWORK_DID_RESUME is posted only if a monitor was running.
            this.connectivity = null
            it.stop()
            NotificationCenter.defaultCenter.postNotification(Notification.Name.NETWORK_DID_RESUME, this)
        }
    }

    private fun enqueueNonDuplicatedSyncItem(syncItem: RecordSyncItem) {
        this.queue?.enqueueNonDuplicatedItem(syncItem)
        this.processNextSyncItem()
    }

    private fun collectionChangeLocalRecordNotification(notification: Notification) {
        // The notification must carry a LocalRecord under this key, or the cast throws. Each
        // change queues its own ModifyRecordSyncItem, even when one for the same record is already
        // queued.
        val record = notification.params?.get(Notification.ParamKey.COLLECTION_LOCAL_RECORD_USER_INFO_KEY) as LocalRecord
        this.enqueueSyncItem(ModifyRecordSyncItem(record.id))
    }

    private fun enqueueFetchNextRecordsSyncItemWithFirst(first: Boolean) {
        val syncItem = FetchNextRecordsSyncItem(first)
        // With first true, this replaces any queued item of the same class; with first false, it
        // is skipped when one is already queued.
        if (first) {
            this.queue?.enqueueOrReplaceItem(syncItem)
        }
        else {
            this.queue?.enqueueNonDuplicatedItem(syncItem)
        }
        this.processNextSyncItem()
    }

    override fun valueForSortColumnInRange(record: Record): Boolean {
        var result = true
        // Every record counts as in range when fetchAllRecords is set or no value marker exists;
        // otherwise the marker decides.
        if (!this.fetchAllRecords && this.valueMarker != null) {
            result = this.valueMarker!!.isRecordInRange(record, this.sortAttribute)
        }
        return result
    }

    override fun didReceiveServerPushedRecordsResponse(client: Client, response: RecordsResponse) {
        // Pushes go through the queue, so they wait for the item in flight and for queued
        // ModifyRecordSyncItems, which have higher priority.
        this.enqueueSyncItem(ProcessServerPushedMessagesSyncItem(response))
    }

    override fun didFailWithError(client: Client, throwable: Throwable) {
        // Client failures outside a request take the same reset-and-pause path.
        this.handleError(throwable)
    }

    override fun recordSyncItemDidProcessRecords(records: List<Record>) {
        this.delegate?.recordSynchronizerDidProcessRecords(records)
    }

    fun fetchNext() {
        // Adds nothing if a FetchNextRecordsSyncItem is already queued.
        this.enqueueFetchNextRecordsSyncItemWithFirst(false)
    }

    private fun pausing(): Boolean {
        // Paused exactly while a monitor exists, from an error until the restart closure or stop
        // clears it.
        return (this.connectivity != null)
    }
}
