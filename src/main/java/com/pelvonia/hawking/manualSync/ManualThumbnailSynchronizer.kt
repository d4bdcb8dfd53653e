/*
 * Downloads every thumbnail size for each attachment whose content type can have thumbnails, one
 * request at a time, and reports progress to its delegate. start builds a queue of (attachment id,
 * size) pairs, registers for the collection's thumbnail-change notifications, starts the
 * AttachmentSynchronizer and requests the first pair. The head of the queue is removed when the
 * collection declines the request or when a notification for exactly that pair arrives, and then
 * the next pair is requested. Errors from the AttachmentSynchronizer are passed to the delegate as
 * failures. stop must only be called after start, because the observer it removes is set there.
 */
package com.pelvonia.hawking.manualSync

import android.os.Handler
import android.os.Looper
import com.pelvonia.hawking.context.ApplicationContext
import com.pelvonia.hawking.model.CollectionDef
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.ThumbnailSize
import com.pelvonia.synkron.model.collection.COLLECTION_ATTACHMENT_ID_USER_INFO_KEY
import com.pelvonia.synkron.model.collection.COLLECTION_CHANGE_THUMBNAIL
import com.pelvonia.synkron.model.collection.COLLECTION_THUMBNAIL_SIZE_USER_INFO_KEY
import com.pelvonia.synkron.model.collection.Collection
import com.pelvonia.synkron.model.collection.DefaultCollection
import com.pelvonia.synkron.model.value.AttachmentValue
import com.pelvonia.synkron.sync.attachment.AttachmentSynchronizer
import com.pelvonia.synkron.util.Notification
import com.pelvonia.synkron.util.NotificationCenter
import com.pelvonia.synkron.webAPI.WebAPIException

class ManualThumbnailSynchronizer(
    context: ApplicationContext,
    collectionDef: CollectionDef
) : AttachmentSynchronizer.Delegate {

    interface Delegate {
        fun manualThumbnailSynchronizerDidSyncThumbnail(index: Int, thumbnailsCount: Int)
        fun manualThumbnailSynchronizerDidFinish()
        fun manualThumbnailSynchronizerDidFail(throwable: Throwable)
    }

    var delegate: Delegate? = null

    private var collection: Collection = context.collectionByCollectionDef(collectionDef)
    /**
     * The !! throws at construction if the context holds no credential.
     */
    private val attachmentSynchronizer = AttachmentSynchronizer(collection, context.applicationMetadata.connectionConfig, context.credential!!.credential, context.proxyAuthentication)
    private val handler = Handler(Looper.getMainLooper())

    private lateinit var changeThumbnailObserver: NotificationCenter.Observer
    private var totalThumbnails = 0
    /**
     * Pairs still to download; the head is the request in flight.
     */
    private var downloadingThumbnails = mutableListOf<Pair<GlobalId, ThumbnailSize>>()

    init {
        // Set before start() starts the synchronizer, and the delegate is set so its errors reach
        // this class.
        attachmentSynchronizer.retryFetchingThumbnail = false
        attachmentSynchronizer.delegate = this
    }

    fun start(attachmentValues: List<AttachmentValue>) {
        // Reset so the same instance can be started again.
        downloadingThumbnails.clear()
        totalThumbnails = 0

        // Registered before any request is posted, so the matching notification for the first pair
        // can be caught.
        changeThumbnailObserver = NotificationCenter.defaultCenter.addObserver(Notification.Name.COLLECTION_CHANGE_THUMBNAIL, collection) { collectionChangeThumbnailNotification(it) }

        // One entry per thumbnail size for every attachment that can have thumbnails
        downloadingThumbnails = attachmentValues.flatMap { attachmentValue ->
            if (DefaultCollection.canHaveThumbnail(attachmentValue.contentType)) {
                ThumbnailSize.allSizes().map { size ->
                    Pair<GlobalId, ThumbnailSize>(attachmentValue.id, size)
                }
            } else {
                emptyList()
            }
        }.toMutableList()

        // For example, if allSizes returned 3 sizes, two attachments that can have thumbnails plus
        // one that cannot would give 6.
        totalThumbnails = downloadingThumbnails.size

        this.attachmentSynchronizer.start()

        downloadNextThumbnail()
    }

    fun stop() {
        attachmentSynchronizer.stop()
        // Also cancels any posted download that has not run yet.
        handler.removeCallbacksAndMessages(null)
        NotificationCenter.defaultCenter.removeObserver(changeThumbnailObserver)
    }

    private fun downloadNextThumbnail() {
        // Index is the number already done: with a total of 6 and 4 left, it is 2. When the queue
        // is empty it reports total of total just before finishing.
        val index = totalThumbnails - downloadingThumbnails.size
        this.delegate?.manualThumbnailSynchronizerDidSyncThumbnail(index, totalThumbnails)

        val thumbnailInfo = downloadingThumbnails.firstOrNull()

        if (thumbnailInfo != null) {
            // Posted to the main looper rather than called directly, so stop() can still cancel
            // it.
            handler.post { downloadThumbnail(thumbnailInfo.first, thumbnailInfo.second) }
        } else {
            this.delegate?.manualThumbnailSynchronizerDidFinish()
        }
    }

    private fun downloadThumbnail(attachmentId: GlobalId, size: ThumbnailSize) {
        // False means no request was made, so the pair is skipped. True waits for the change
        // notification.
        if (!collection.requestThumbnailForAttachment(attachmentId, size)) {
            downloadingThumbnails.removeAt(0)
            downloadNextThumbnail()
        }
    }

    private fun collectionChangeThumbnailNotification(notification: Notification) {
        // The casts throw if the params are missing or hold other types.
        val attachmentId = notification.params?.get(Notification.ParamKey.COLLECTION_ATTACHMENT_ID_USER_INFO_KEY) as GlobalId
        val size = notification.params?.get(Notification.ParamKey.COLLECTION_THUMBNAIL_SIZE_USER_INFO_KEY) as ThumbnailSize

        val thumbnailInfo = downloadingThumbnails.firstOrNull()
        // Only a notification matching the head advances the queue; all others are ignored.
        if (thumbnailInfo != null && attachmentId == thumbnailInfo.first && size == thumbnailInfo.second) {
            downloadingThumbnails.removeAt(0)
            downloadNextThumbnail()
        }
    }


    // AttachmentSynchronizerDelegate
    override fun attachmentSynchronizerDidFailWithAuthenticationError(exception: WebAPIException) {
        // All three error kinds are reported to the delegate as the same failure callback.
        this.delegate?.manualThumbnailSynchronizerDidFail(exception)
    }

    override fun attachmentSynchronizerDidFailWithServerError(exception: WebAPIException) {
        this.delegate?.manualThumbnailSynchronizerDidFail(exception)
    }

    override fun attachmentSynchronizerDidFailWithUnknownError(exception: Throwable) {
        this.delegate?.manualThumbnailSynchronizerDidFail(exception)
    }

    override fun attachmentSynchronizerDidReserveUploading(attachmentId: GlobalId) {
    }
}
