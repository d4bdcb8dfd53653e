/*
 * Owns one RecordSynchronizer and adds start/stop control on top of it: query and fetch options
 * pass straight through, its pause and resume notifications are reposted under collection-level
 * names, and its authentication and server failures go to this class's delegate. start and stop
 * must run on the main thread and are guarded by the running flag, so repeated calls do nothing.
 * Observers registered in start are removed in stop, and a shared counter tracks how many
 * instances are currently started.
 */
package com.pelvonia.synkron.sync

import android.util.Log

import com.pelvonia.synkron.ConnectionConfig
import com.pelvonia.synkron.Credential
import com.pelvonia.synkron.client.Client
import com.pelvonia.synkron.client.ClientConfig
import com.pelvonia.synkron.client.ValueMarker
import com.pelvonia.synkron.client.defaultClientFactory
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.collection.Collection
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import com.pelvonia.synkron.sync.record.RecordSynchronizer
import com.pelvonia.synkron.sync.record.RECORD_SYNCHRONIZER_DID_PAUSE
import com.pelvonia.synkron.sync.record.RECORD_SYNCHRONIZER_DID_RESUME
import com.pelvonia.synkron.util.Assert
import com.pelvonia.synkron.util.Notification
import com.pelvonia.synkron.util.NotificationCenter
import com.pelvonia.synkron.util.crashlytics.ApplicationLogger
import com.pelvonia.synkron.util.okhttp.ProxyAuthentication
import com.pelvonia.synkron.webAPI.WebAPI
import com.pelvonia.synkron.webAPI.defaultWebAPIFactory

/**
 * The collection synchronizer is little more than a wrapper around `RecordSynchronizer`, adding controls to start
 * and stop it.
 *
 * @property collection @See Collection
 * @property sortAttribute @See SortAttribute
 * @property delegate The delegate that will handle collection synchronizer callbacks.
 * @property running Whether the synchronizer is currently started.
 *
 * @param config @See ConnectionConfig
 * @param credential @See Credential
 * @param authentication @See ProxyAuthentication
 * @param webAPIFactory A WebAPI factory used to emit WebAPI fetchers.
 * @param clientFactory A client factory used to emit clients.
 * @param connectivityFactory A connectivity factory used to detect server reachability.
 **/
@Suppress("RedundantVisibilityModifier")
public class CollectionSynchronizer(
    public val collection: Collection,
    public val sortAttribute: SortAttribute,
    config: ConnectionConfig,
    credential: Credential,
    authentication: ProxyAuthentication?,
    webAPIFactory: (ConnectionConfig, Credential, ProxyAuthentication?) -> WebAPI = defaultWebAPIFactory,
    clientFactory: (ClientConfig, ProxyAuthentication?) -> Client = defaultClientFactory,
    connectivityFactory: (Int, () -> Unit) -> Connectivity = defaultConnectivityFactory
): RecordSynchronizer.Delegate {

    /**
     * Only authentication and server failures reach this delegate; processed records, completion
     * and unknown errors are dropped by the callbacks at the end of the class.
     */
    public interface Delegate {

        public fun collectionSynchronizerDidFailWithAuthenticationError(throwable: Throwable): Unit
        public fun collectionSynchronizerDidFailWithServerError(throwable: Throwable): Unit

    }

    /**
     * When null, forwarded failures are silently discarded.
     */
    public var delegate: Delegate? = null

    /**
     * Set by start and cleared by stop; while false, valueMarker returns null and fetchNextRecords
     * does nothing.
     */
    public var running: Boolean = false

    // While running, provides the record synchronizer's value marker from which to resume.
    public fun valueMarker(): ValueMarker? = if (this.running) recordSynchronizer.valueMarker else null

    // The following properties delegate to the record synchronizer.
    public var query: Query?
        get() = recordSynchronizer.query
        set(value) { recordSynchronizer.query = value }

    public var fetchAllRecords: Boolean
        get() = recordSynchronizer.fetchAllRecords
        set(value) { recordSynchronizer.fetchAllRecords = value }

    public var monitorLocalChanges: Boolean
        get() = recordSynchronizer.monitorLocalChanges
        set(value) { recordSynchronizer.monitorLocalChanges = value }

    public var token: Any?
        get() = recordSynchronizer.token
        set(value) { recordSynchronizer.token = value }

    /**
     * Built once per instance from the same factories and with this object as its delegate, so
     * every record synchronizer callback lands in the overrides below. The pass-through properties
     * above only read it at call time, so declaring it after them is harmless.
     */
    private val recordSynchronizer = RecordSynchronizer(
        collection,
        sortAttribute,
        config,
        credential,
        authentication,
        webAPIFactory,
        clientFactory,
        connectivityFactory
    ).also { it.delegate = this }

    /**
     * Assigned in start and read in stop; stop returns early unless running, so it only reads them
     * after start has set them.
     */
    private lateinit var recordsSyncPaused: NotificationCenter.Observer
    private lateinit var recordsSyncResumed: NotificationCenter.Observer

    public fun start() {
        Assert.mainThread()
        // Without this guard a second start would count the instance twice and register duplicate
        // observers.
        if (running) return
        // The counter is shared by every instance: two started synchronizers give 2, stopping one
        // gives 1. It is only used for logging here.
        activeInstancesCount++
        ApplicationLogger.instance().log("start collectionSynchronizer, active count: $activeInstancesCount")
        running = true
        recordSynchronizer.start()

        // Both observers are registered with recordSynchronizer as their object, tying the relayed
        // notifications to this instance's record synchronizer.
        NotificationCenter.defaultCenter.apply {
            // `@f:off
            recordsSyncPaused = addObserver(Notification.Name.RECORD_SYNCHRONIZER_DID_PAUSE, recordSynchronizer) { recordSynchronizerDidPauseNotification() }
            recordsSyncResumed = addObserver(Notification.Name.RECORD_SYNCHRONIZER_DID_RESUME, recordSynchronizer) { recordSynchronizerDidResumeNotification() }
            // `@f:on
        }

    }

    public fun stop() {
        Assert.mainThread()
        // Keeps the counter matched to started instances: stopping an already stopped synchronizer
        // neither decrements it nor touches the observers.
        if (!running) return
        activeInstancesCount--
        ApplicationLogger.instance().log("stop collectionSynchronizer, active count: $activeInstancesCount")
        Log.d(TAG, "stop collectionSynchronizer")
        // The record synchronizer is stopped before the observers are removed and before running
        // is cleared.
        recordSynchronizer.stop()

        NotificationCenter.defaultCenter.apply {
            removeObserver(recordsSyncPaused)
            removeObserver(recordsSyncResumed)
        }

        running = false
    }

    public fun fetchNextRecords() {
        // If we are stopped, do not fetch new records.
        if (running) recordSynchronizer.fetchNext()
    }

    /**
     * Reposts with this instance as the object, so listeners can follow the collection
     * synchronizer without knowing its record synchronizer.
     */
    private fun recordSynchronizerDidResumeNotification() =
        NotificationCenter.defaultCenter.postNotification(Notification.Name.COLLECTION_SYNCHRONIZER_DID_RESUME, this)

    private fun recordSynchronizerDidPauseNotification() =
        NotificationCenter.defaultCenter.postNotification(Notification.Name.COLLECTION_SYNCHRONIZER_DID_PAUSE, this)

    public override fun recordSynchronizerDidProcessRecords(records: List<Record>) {}
    public override fun recordSynchronizerDidComplete() {}
    /**
     * The elvis to Unit keeps the expression's type Unit when no delegate is set.
     */
    public override fun recordSynchronizerDidFailWithAuthenticationError(throwable: Throwable): Unit = delegate?.collectionSynchronizerDidFailWithAuthenticationError(throwable) ?: Unit
    public override fun recordSynchronizerDidFailWithServerError(throwable: Throwable): Unit = delegate?.collectionSynchronizerDidFailWithServerError(throwable) ?: Unit
    public override fun recordSynchronizerDidFailWithUnknownError(throwable: Throwable) {}

    /**
     * The counter is a plain static field with no locking; the main-thread assertions in start and
     * stop keep its updates on one thread.
     */
    internal companion object {
        private var activeInstancesCount: Int = 0
        private val TAG = CollectionSynchronizer::class.java.simpleName
    }

}
