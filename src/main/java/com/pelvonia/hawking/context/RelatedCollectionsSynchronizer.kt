/*
 * Works through a queue of collections one at a time on the main thread. For each collection that
 * has local records and that the delegate approves, it runs a RecordSynchronizer. A collection
 * leaves the queue as soon as it is picked, whether it is then synchronized or skipped. Completion
 * of the running synchronizer is what moves on to the next collection. start schedules the first
 * pick after a delay, and enqueueCollection can also start a pick directly when the queue was
 * idle. Authentication and server failures go to the delegate, while unknown failures and
 * processed records are ignored.
 */
package com.pelvonia.hawking.context

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.pelvonia.synkron.ConnectionConfig
import com.pelvonia.synkron.Credential
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.collection.Collection
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import com.pelvonia.synkron.model.sortAttribute.SortKey
import com.pelvonia.synkron.model.sortAttribute.SortOrder
import com.pelvonia.synkron.sync.record.RecordSynchronizer
import com.pelvonia.synkron.util.okhttp.ProxyAuthentication
import com.pelvonia.synkron.webAPI.defaultWebAPIFactory

class RelatedCollectionsSynchronizer(
    private val config: ConnectionConfig,
    private val credential: Credential,
    private val proxyAuthentication: ProxyAuthentication?,
    collections: List<Collection>) : RecordSynchronizer.Delegate {

    /**
     * The delegate also decides, collection by collection, whether to synchronize; with no
     * delegate set, every picked collection is skipped and dropped from the queue.
     */
    var delegate: Delegate? = null
    /**
     * Set while a collection is being synchronized and cleared on completion or cancel;
     * synchronizingCollection reads its collection.
     */
    private var recordSynchronizer: RecordSynchronizer? = null

    private val collections: MutableList<Collection> = ArrayList()
    /**
     * Uses the main looper, so the delayed first pick runs on the main thread; stop clears
     * everything posted to this handler.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val startAction = Runnable { synchronizeNextCollection() }

    init {
        this.collections.addAll(collections)
    }

    fun start() {
        Log.d(TAG, "start")

        // Delay the first run by 5 seconds
        val interval = 5 * 1000
        handler.postDelayed(startAction, interval.toLong())
    }

    fun stop() {
        Log.d(TAG, "stop")

        // Only removes a pending delayed start and keeps the queue, so a later start resumes with
        // the remaining collections.
        handler.removeCallbacksAndMessages(null)
        cancelSynchronizingCurrentCollection()
    }

    fun enqueueCollection(collection: Collection) {
        Log.d(TAG, "enqueueCollection: ${collection.id.stringRepresentation}")

        // Duplicates are checked only against the pending queue, not against the collection being
        // synchronized right now.
        val c = collections.firstOrNull { datum -> datum.id == collection.id }
        if (c == null) {
            collections.add(collection)
            // A size of 1 after the add means the queue was empty, so nothing else would pick this
            // entry; it starts at once, without the start delay.
            if (collections.size == 1 && synchronizingCollection == null) {
                synchronizeNextCollection()
            }
        }
    }

    fun cancelSynchronizingCollection(collectionId: LocalId) {
        if (synchronizingCollection?.id == collectionId) {
            // Does nothing unless the id is the running collection; after cancelling, the next
            // queued collection is picked straight away.
            cancelSynchronizingCurrentCollection()
            synchronizeNextCollection()
        }
    }

    //RecordSynchronizer.Delegate
    override fun recordSynchronizerDidFailWithAuthenticationError(throwable: Throwable) {
        delegate?.relatedCollectionsSynchronizerDidFailWithAuthenticationError(throwable)
    }

    override fun recordSynchronizerDidFailWithServerError(throwable: Throwable) {
        delegate?.relatedCollectionsSynchronizerDidFailWithServerError(throwable)
    }

    override fun recordSynchronizerDidFailWithUnknownError(throwable: Throwable) {}

    override fun recordSynchronizerDidProcessRecords(records: List<Record>) {}

    override fun recordSynchronizerDidComplete() {
        Log.d(TAG, "completed processing local records: ${recordSynchronizer!!.collection.id.stringRepresentation}")

        // The synchronizer is stopped and cleared before the next pick, because
        // synchronizeNextCollection returns early while one is set.
        recordSynchronizer?.stop()
        recordSynchronizer = null

        synchronizeNextCollection()
    }

    private val synchronizingCollection: Collection?
        get() = recordSynchronizer?.collection

    private fun synchronizeNextCollection() {
        Log.d(TAG, "synchronizeNextCollection")

        val synchronizingCollection = this.synchronizingCollection
        // A running sync continues the chain itself when it completes.
        if (synchronizingCollection != null) return

        val collection = collections.firstOrNull() ?: return
        Log.d(TAG, "picked collection: ${collection.id.stringRepresentation}")
        // The collection is removed before the delegate is asked, so a skipped collection does not
        // come back unless it is enqueued again.
        collections.removeAt(0)

        val shouldSynchronizeCollection = delegate?.relatedCollectionsSynchronizerShouldSynchronizeCollection(collection) == true
        if (shouldSynchronizeCollection) {
            synchronizeRecords(collection)
        } else {
            synchronizeNextCollection()
        }
    }

    private fun synchronizeRecords(collection: Collection) {
        Log.d(TAG, "synchronizeRecords: ${collection.id.stringRepresentation}")

        // A collection without local records is skipped at once and the chain moves on.
        if (collection.hasLocalRecords) {
            Log.d(TAG, "has local records: ${collection.id.stringRepresentation}")

            val sortAttribute = SortAttribute(SortKey.UpdatedAt, SortOrder.descending)
            val synchronizer = RecordSynchronizer(collection, sortAttribute, config, credential, proxyAuthentication, defaultWebAPIFactory)
            synchronizer.delegate = this
            synchronizer.start()
            recordSynchronizer = synchronizer
        }
        else {
            synchronizeNextCollection()
        }
    }

    private fun cancelSynchronizingCurrentCollection() {
        Log.d(TAG, "cancelSynchronizingCurrentCollection")

        recordSynchronizer?.stop()
        recordSynchronizer = null
    }

    companion object {
        private const val TAG = "RelatedCollectionsSynchronizer"
    }

    interface Delegate {
        fun relatedCollectionsSynchronizerDidFailWithAuthenticationError(throwable: Throwable)
        fun relatedCollectionsSynchronizerDidFailWithServerError(throwable: Throwable)
        fun relatedCollectionsSynchronizerShouldSynchronizeCollection(collection: Collection): Boolean
    }
}
