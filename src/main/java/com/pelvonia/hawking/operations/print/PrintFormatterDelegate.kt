/*
 * Caches thumbnail bitmaps and referring-collection views for print formatting. On a cache miss,
 * thumbnailForAttachmentId marks the attachment as pending and registers one thumbnail-change
 * observer per collection. When a notification arrives, collectionChangeThumbnail fetches the
 * small thumbnail, clears the pending entry, and completes retrieveThumbnailJob once nothing is
 * pending. ready waits on that job, and a timer cancels it after RETRIEVE_THUMBNAILS_TIMEOUT
 * milliseconds, so the wait is bounded even if notifications never come. dispose releases the
 * referring collections and drops the cached bitmaps.
 */
package com.pelvonia.hawking.operations.print

import android.graphics.Bitmap

import com.pelvonia.hawking.context.CollectionContext
import com.pelvonia.hawking.context.ReferringCollectionContext
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.ThumbnailSize
import com.pelvonia.synkron.model.collection.Collection
import com.pelvonia.synkron.model.collection.CollectionView
import com.pelvonia.synkron.model.collection.COLLECTION_ATTACHMENT_ID_USER_INFO_KEY
import com.pelvonia.synkron.model.collection.COLLECTION_CHANGE_THUMBNAIL
import com.pelvonia.synkron.model.collection.COLLECTION_THUMBNAIL_SIZE_USER_INFO_KEY
import com.pelvonia.synkron.util.Notification
import com.pelvonia.synkron.util.NotificationCenter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PrintFormatterDelegate(
    private val scope: CoroutineScope
) : PrintFormatter.Delegate {

    companion object {
        /**
         * Time in milliseconds, so ready waits at most 3 seconds for pending thumbnails.
         */
        const val RETRIEVE_THUMBNAILS_TIMEOUT: Long = 3000
    }

    /**
     * One entry per field id; adding again for the same field replaces the earlier entry.
     */
    private val referringCollectionsByRecordSceneFieldId =
        mutableMapOf<LocalId, PrintFormatter.Delegate.ReferringCollection>()
    internal val thumbnails = mutableMapOf<GlobalId, Bitmap>()
    internal val retrievingThumbnails = mutableMapOf<GlobalId, Collection>()
    /**
     * A single job shared by all pending thumbnails. Once it is completed or cancelled, any later
     * join in ready returns at once.
     */
    internal val retrieveThumbnailJob = Job()
    private val thumbnailObservers = mutableMapOf<Collection, NotificationCenter.Observer>()

    override fun referringCollection(fieldId: LocalId): PrintFormatter.Delegate.ReferringCollection? {
        return referringCollectionsByRecordSceneFieldId[fieldId]
    }

    override fun addReferringCollection(
        context: ReferringCollectionContext,
        view: CollectionView,
        fieldId: LocalId
    ) {
        referringCollectionsByRecordSceneFieldId[fieldId] =
            PrintFormatter.Delegate.ReferringCollection(context, view)
    }

    override suspend fun thumbnailForAttachmentId(
        attachmentId: GlobalId,
        context: CollectionContext
    ): Bitmap? {
        // A cache hit returns without asking the collection.
        thumbnails[attachmentId]?.let { return it }

        val bitmap = context
            .collection
            .thumbnailForAttachment(attachmentId, ThumbnailSize.small, true)
        if (bitmap != null) {
            thumbnails[attachmentId] = bitmap
        } else {
            // Pending entries are keyed by attachment, so requesting the same attachment twice
            // still leaves only one entry.
            retrievingThumbnails[attachmentId] = context.collection
            // One observer serves all pending attachments of a collection.
            if (!thumbnailObservers.containsKey(context.collection)) {
                thumbnailObservers[context.collection] = NotificationCenter.defaultCenter.addObserver(
                    Notification.Name.COLLECTION_CHANGE_THUMBNAIL,
                    context.collection,
                    ::collectionChangeThumbnail
                )
            }
        }
        return bitmap
    }

    // Returns true when no thumbnails are pending; otherwise waits for them
    // (at most RETRIEVE_THUMBNAILS_TIMEOUT ms) and returns false.
    suspend fun ready(): Boolean {
        if (retrievingThumbnails.isEmpty()) {
            return true
        } else {
            val job = retrieveThumbnailJob
            // If notifications never empty the pending map, this timer cancels the job, so join
            // returns after about 3000 ms.
            scope.launch {
                delay(RETRIEVE_THUMBNAILS_TIMEOUT)
                if (!job.isCompleted) {
                    job.cancel()
                }
            }
            job.join()
            // False means the caller had to wait, even if every thumbnail did arrive.
            return false
        }
    }

    fun dispose() {
        referringCollectionsByRecordSceneFieldId.values.forEach { it.dispose() }
        referringCollectionsByRecordSceneFieldId.clear()
        thumbnails.clear()
    }

    internal fun collectionChangeThumbnail(notification: Notification) {
        val attachmentId =
            notification.params?.get(Notification.ParamKey.COLLECTION_ATTACHMENT_ID_USER_INFO_KEY) as GlobalId
        val thumbnailSize =
            notification.params?.get(Notification.ParamKey.COLLECTION_THUMBNAIL_SIZE_USER_INFO_KEY) as ThumbnailSize?
        val collection = retrievingThumbnails[attachmentId]
        // Ignores notifications for attachments that are not pending and for sizes other than
        // small. A missing size is treated as small.
        if (collection != null && (thumbnailSize == null || thumbnailSize == ThumbnailSize.small)) {
            scope.launch {
                val thumbnail = collection.thumbnailForAttachment(attachmentId, ThumbnailSize.small)
                if (thumbnail != null) {
                    thumbnails[attachmentId] = thumbnail
                }
                // The entry is removed even when no thumbnail came back, so the wait in ready can
                // still end. For example, with two pending ids, the job completes only after the
                // second one is removed.
                retrievingThumbnails.remove(attachmentId)
                if (retrievingThumbnails.isEmpty()) {
                    retrieveThumbnailJob.complete()
                }
            }
        }
    }
}
