/*
 * Downloads a given set of attachments one at a time, in list order, and tracks uploads that the
 * underlying attachment synchronizer reserves, reporting progress and completion to a delegate.
 * start resets the counters, registers three notification observers scoped to the collection,
 * seeds the download queue and kicks off the first download. Each download advances the queue
 * either at once, when the file is already local, or when a download or failure notification for
 * the head id arrives. Uploads are counted in when reserved and counted out when their upload
 * notification fires. stop must follow start, because it removes the observers that start assigns.
 */
package com.pelvonia.hawking.manualSync

import android.os.Handler
import android.os.Looper
import com.pelvonia.hawking.context.ApplicationContext
import com.pelvonia.hawking.model.CollectionDef
import com.pelvonia.synkron.model.Attachment
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.collection.Collection
import com.pelvonia.synkron.model.collection.COLLECTION_ATTACHMENT_ID_USER_INFO_KEY
import com.pelvonia.synkron.model.collection.COLLECTION_ATTACHMENT_USER_INFO_KEY
import com.pelvonia.synkron.model.collection.COLLECTION_DOWNLOAD_ATTACHMENT
import com.pelvonia.synkron.model.collection.COLLECTION_FAIL_DOWNLOADING_ATTACHMENT
import com.pelvonia.synkron.model.collection.COLLECTION_UPLOAD_ATTACHMENT
import com.pelvonia.synkron.model.value.AttachmentValue
import com.pelvonia.synkron.sync.attachment.AttachmentSynchronizer
import com.pelvonia.synkron.util.Notification
import com.pelvonia.synkron.util.NotificationCenter
import com.pelvonia.synkron.webAPI.WebAPIException

/**
 * Acts as the AttachmentSynchronizer's delegate, so reserved uploads and errors from it reach this
 * class.
 */
class ManualAttachmentSynchronizer(
    context: ApplicationContext,
    private val collectionDef: CollectionDef
) : AttachmentSynchronizer.Delegate {

    /**
     * Bound to the main looper, so every queued downloadAttachment call runs on the main thread.
     * Posting each step, rather than calling it directly, keeps the call stack flat when many
     * files are already local.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Assigned only in start and removed in stop, so calling stop before any start would touch
     * uninitialised properties.
     */
    private lateinit var downloadObserver: NotificationCenter.Observer
    private lateinit var failedDownloadObserver: NotificationCenter.Observer
    private lateinit var uploadObserver: NotificationCenter.Observer

    private val attachmentSynchronizer: AttachmentSynchronizer
    var delegate: ManualAttachmentSynchronizer.Delegate? = null

    private var collection: Collection = context.collectionByCollectionDef(collectionDef)
    /**
     * Queue of pending downloads; index 0 is the attachment currently being fetched.
     */
    private var downloadingAttachmentIds: MutableList<GlobalId> = mutableListOf()
    private var uploadingAttachmentIds: MutableList<GlobalId> = mutableListOf()
    /**
     * Sum of the ids queued for download plus every upload reserved since start, and the
     * denominator for progress.
     */
    private var totalAttachmentsCount: Int = 0

    init {
        val connectionConfig = context.applicationMetadata.connectionConfig
        val credential = context.credential!!.credential
        val proxyAuthentication = context.proxyAuthentication
        attachmentSynchronizer =
            AttachmentSynchronizer(collection, connectionConfig, credential, proxyAuthentication)
        attachmentSynchronizer.delegate = this
    }

    fun start(attachmentValues: List<AttachmentValue>) {
        // Clearing before re-registering means a second start does not carry counts over from an
        // earlier run.
        downloadingAttachmentIds.clear()
        uploadingAttachmentIds.clear()
        totalAttachmentsCount = 0

        // The collection is passed as the sender filter, so only notifications about this
        // collection reach the handlers.
        downloadObserver = NotificationCenter.defaultCenter.addObserver(
            Notification.Name.COLLECTION_DOWNLOAD_ATTACHMENT,
            collection
        ) {
            collectionDownloadAttachmentNotification(it)
        }
        failedDownloadObserver = NotificationCenter.defaultCenter.addObserver(
            Notification.Name.COLLECTION_FAIL_DOWNLOADING_ATTACHMENT,
            collection
        ) {
            collectionFailDownloadingAttachmentNotification(it)
        }
        uploadObserver = NotificationCenter.defaultCenter.addObserver(
            Notification.Name.COLLECTION_UPLOAD_ATTACHMENT,
            collection
        ) {
            collectionUploadAttachmentNotification(it)
        }

        // Downloads proceed in the order of attachmentValues.
        downloadingAttachmentIds = attachmentValues.map { it.id }.toMutableList()
        totalAttachmentsCount += downloadingAttachmentIds.size

        // The synchronizer is started before the first download is queued.
        attachmentSynchronizer.start()
        downloadNextAttachement()
    }

    fun stop() {
        attachmentSynchronizer.stop()
        handler.removeCallbacksAndMessages(null)
        val notificationCenter = NotificationCenter.defaultCenter
        notificationCenter.removeObserver(downloadObserver)
        notificationCenter.removeObserver(failedDownloadObserver)
        notificationCenter.removeObserver(uploadObserver)
    }

    private fun downloadNextAttachement() {
        reportProgress()

        // With an empty queue, nothing is posted and completion is checked instead, so an empty
        // list finishes at once if no uploads are pending.
        downloadingAttachmentIds.firstOrNull()?.let { firstId ->
            handler.post { downloadAttachment(firstId) }
        } ?: run {
            checkState()
        }
    }

    private fun downloadAttachment(attachmentId: GlobalId) {
        // A non-null result means the file is already available locally
        collection.attachmentWithFile(attachmentId, true)?.let {
            // Guards against the queue having been emptied between the post and this call.
            if (downloadingAttachmentIds.isNotEmpty()) {
                downloadingAttachmentIds.removeAt(0)
            }

            downloadNextAttachement()
        }
    }

    private fun checkState() {
        if (uploadingAttachmentIds.isEmpty() && downloadingAttachmentIds.isEmpty()) {
            delegate?.manualAttachmentSynchronizerDidFinish()
        }
    }

    private fun reportProgress() {
        // Example: with 5 queued downloads and 2 reserved uploads, the total is 7. With 3
        // downloads and 1 upload left, the delegate gets 3 of 7.
        val syncAttachmentsCount =
            totalAttachmentsCount - uploadingAttachmentIds.size - downloadingAttachmentIds.size
        delegate?.manualAttachmentSynchronizerDidSyncAttachments(
            syncAttachmentsCount,
            totalAttachmentsCount
        )
    }

    private fun collectionDownloadAttachmentNotification(notification: Notification) {
        val attachmentFromNotification =
            notification.params?.get(Notification.ParamKey.COLLECTION_ATTACHMENT_USER_INFO_KEY) as Attachment
        // Only a notification for the head id advances the queue. Notifications for any other
        // attachment are ignored.
        if (attachmentFromNotification.id == downloadingAttachmentIds.firstOrNull()) {
            downloadingAttachmentIds.removeAt(0)
            downloadNextAttachement()
        }
    }

    private fun collectionFailDownloadingAttachmentNotification(notification: Notification) {
        val failGlobalId =
            notification.params?.get(Notification.ParamKey.COLLECTION_ATTACHMENT_ID_USER_INFO_KEY) as GlobalId
        // A failed download is dropped from the queue like a finished one, so the queue keeps
        // moving and the file still counts as synced.
        if (failGlobalId == downloadingAttachmentIds.firstOrNull()) {
            downloadingAttachmentIds.removeAt(0)
            downloadNextAttachement()
        }
    }

    private fun collectionUploadAttachmentNotification(notification: Notification) {
        val attachmentFromNotification =
            notification.params?.get(Notification.ParamKey.COLLECTION_ATTACHMENT_USER_INFO_KEY) as Attachment
        // Reports progress and rechecks completion after each upload, since the last upload may
        // finish after the downloads.
        val index = uploadingAttachmentIds.indexOf(attachmentFromNotification.id)
        uploadingAttachmentIds.removeAt(index)
        reportProgress()
        checkState()

    }


    /**
     * All three failure callbacks forward to the delegate without stopping anything; stopping is
     * left to the caller.
     */
    override fun attachmentSynchronizerDidFailWithAuthenticationError(exception: WebAPIException) {
        delegate?.manualAttachmentSynchronizerDidFail(exception)
    }

    override fun attachmentSynchronizerDidFailWithServerError(exception: WebAPIException) {
        delegate?.manualAttachmentSynchronizerDidFail(exception)
    }

    /**
     * Reservations can arrive mid-run, so the total used for progress may grow while syncing.
     */
    override fun attachmentSynchronizerDidReserveUploading(attachmentId: GlobalId) {
        totalAttachmentsCount += 1
        uploadingAttachmentIds.add(attachmentId)
    }

    override fun attachmentSynchronizerDidFailWithUnknownError(exception: Throwable) {
        delegate?.manualAttachmentSynchronizerDidFail(exception)
    }

    interface Delegate {
        fun manualAttachmentSynchronizerDidFail(throwable: Throwable)
        /**
         * index is the number of attachments synced so far, and count is the current total.
         */
        fun manualAttachmentSynchronizerDidSyncAttachments(index: Int, count: Int)
        fun manualAttachmentSynchronizerDidFinish()
    }
}
