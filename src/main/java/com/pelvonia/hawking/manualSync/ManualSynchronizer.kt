/*
 * Runs a manual sync over every collection definition in the context, one collection at a time, in
 * three stages: records, then attachments, then thumbnails. start pauses the context's background
 * synchronizerManager and copies the collection definitions into a queue. When a stage finishes,
 * its callback stops and clears that stage's synchronizer, then creates the next stage.
 * currentCollectionDef and attachmentValues carry the current collection's state across its
 * stages. When the queue empties, the delegate is told and background sync restarts; a failure
 * reports the error and ends the run, and only completion or stop restart the manager.
 */
package com.pelvonia.hawking.manualSync

import com.pelvonia.hawking.context.ApplicationContext
import com.pelvonia.hawking.model.CollectionDef
import com.pelvonia.synkron.model.value.AttachmentValue

class ManualSynchronizer(
    private val context: ApplicationContext,
    private val delegate: Delegate?
) : ManualAttachmentSynchronizer.Delegate,
    ManualRecordSynchronizer.Delegate,
    ManualThumbnailSynchronizer.Delegate {

    interface Delegate {
        fun manualSynchronizerWillStartSync()
        fun manualSynchronizerDidSyncRecords(recordsCount: Int, collectionDef: CollectionDef)
        fun manualSynchronizerDidSyncAttachments(index: Int, attachmentsCount: Int)
        fun manualSynchronizerDidSyncThumbnails(index: Int, thumbnailsCount: Int)
        fun manualSynchronizerDidFinishSync()
        fun manualSynchronizerDidSyncFail(throwable: Throwable)
    }

    /**
     * Queue of collections still to sync; the head is the one in progress and is removed only
     * after its thumbnail stage finishes.
     */
    private var collectionDefs = mutableListOf<CollectionDef>()
    private var currentCollectionDef: CollectionDef? = null

    private var manualRecordSynchronizer: ManualRecordSynchronizer? = null
    private var manualAttachmentSynchronizer: ManualAttachmentSynchronizer? = null
    private var manualThumbnailSynchronizer: ManualThumbnailSynchronizer? = null

    /**
     * Attachment values returned by the record stage; both the attachment stage and the thumbnail
     * stage read them.
     */
    private var attachmentValues: List<AttachmentValue>? = null

    fun start() {
        // Copied, so removing finished heads later leaves the context's own list untouched.
        collectionDefs = context.collectionDefs.toMutableList()

        this.delegate?.manualSynchronizerWillStartSync()

        // Background sync is paused for the whole manual run.
        this.context.synchronizerManager.stop()

        // With no collection definitions there is nothing to run, so the run finishes at once.
        if (!this.synchronizeNextCollection()) {
            this.delegate?.manualSynchronizerDidFinishSync()
            this.context.synchronizerManager.start()
        }
    }

    /**
     * At most one stage is non-null at a time, so this stops whichever stage is active; the
     * delegate is not notified.
     */
    fun stop() {
        this.manualRecordSynchronizer?.stop()
        this.manualAttachmentSynchronizer?.stop()
        this.manualThumbnailSynchronizer?.stop()

        this.context.synchronizerManager.start()
    }

    /**
     * Returns false when the queue is empty; otherwise starts the record stage for the head
     * without removing it.
     */
    private fun synchronizeNextCollection(): Boolean {
        val collectionDef = collectionDefs.firstOrNull() ?: return false

        val replicationSynchronizer = ManualRecordSynchronizer(context, collectionDef)
        replicationSynchronizer.delegate = this

        // Reports zero records for the new collection before any progress arrives.
        this.delegate?.manualSynchronizerDidSyncRecords(0, collectionDef)

        currentCollectionDef = collectionDef
        manualRecordSynchronizer = replicationSynchronizer
        replicationSynchronizer.start()

        return true
    }

    // ManualRecordSynchronizerDelegate
    override fun manualRecordSynchronizerDidSyncRecords(count: Int) {
        // The !! relies on currentCollectionDef being set in synchronizeNextCollection before the
        // record stage starts.
        this.delegate?.manualSynchronizerDidSyncRecords(count, currentCollectionDef!!)
    }

    override fun manualRecordSynchronizerDidFinish(attachmentValues: List<AttachmentValue>) {
        this.attachmentValues = attachmentValues

        // The record stage is stopped and dropped before the attachment stage is created.
        manualRecordSynchronizer!!.stop()
        manualRecordSynchronizer = null

        val attachmentSynchronizer = ManualAttachmentSynchronizer(this.context, currentCollectionDef!!)
        attachmentSynchronizer.delegate = this
        manualAttachmentSynchronizer = attachmentSynchronizer
        attachmentSynchronizer.start(this.attachmentValues!!)
    }

    /**
     * A failure starts no further stage and leaves the queue as it is.
     */
    override fun manualRecordSynchronizerDidFail(throwable: Throwable) {
        manualRecordSynchronizer!!.stop()
        manualRecordSynchronizer = null

        this.delegate?.manualSynchronizerDidSyncFail(throwable)
    }


    // ManualAttachmentSynchronizerDelegate
    override fun manualAttachmentSynchronizerDidSyncAttachments(index: Int, count: Int) {
        this.delegate?.manualSynchronizerDidSyncAttachments(index, count)
    }

    /**
     * The thumbnail stage reuses the attachment values kept from the record stage.
     */
    override fun manualAttachmentSynchronizerDidFinish() {
        manualAttachmentSynchronizer!!.stop()
        manualAttachmentSynchronizer = null

        val thumbnailSynchronizer = ManualThumbnailSynchronizer(this.context, currentCollectionDef!!)
        thumbnailSynchronizer.delegate = this
        manualThumbnailSynchronizer = thumbnailSynchronizer
        thumbnailSynchronizer.start(attachmentValues!!)
    }

    override fun manualAttachmentSynchronizerDidFail(throwable: Throwable) {
        manualAttachmentSynchronizer!!.stop()
        manualAttachmentSynchronizer = null

        this.delegate?.manualSynchronizerDidSyncFail(throwable)
    }

    override fun manualThumbnailSynchronizerDidSyncThumbnail(index: Int, thumbnailsCount: Int) {
        this.delegate?.manualSynchronizerDidSyncThumbnails(index, thumbnailsCount)
    }

    override fun manualThumbnailSynchronizerDidFinish() {
        manualThumbnailSynchronizer!!.stop()
        manualThumbnailSynchronizer = null

        // Dropping the finished head lets synchronizeNextCollection pick the next one: with the
        // queue [A, B], once A's thumbnails finish the queue becomes [B].
        collectionDefs.removeAt(0)

        if (!synchronizeNextCollection()) {
            this.delegate?.manualSynchronizerDidFinishSync()
            this.context.synchronizerManager.start()
        }
    }

    override fun manualThumbnailSynchronizerDidFail(throwable: Throwable) {
        manualThumbnailSynchronizer!!.stop()
        manualThumbnailSynchronizer = null

        this.delegate?.manualSynchronizerDidSyncFail(throwable)
    }
}
