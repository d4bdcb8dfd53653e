/*
 * Fetches an attachment's thumbnail at a requested size and hands it to the callback, waiting for
 * a thumbnail-change notification when none is ready yet. The constructor picks the collection,
 * then launches a main-scope coroutine to look up the thumbnail. A hit is posted to the main
 * looper and dispatched; a miss registers an observer. A matching notification triggers a second
 * lookup and then dispose, which removes the observer, clears the callback and cancels the scope.
 */
package com.pelvonia.hawking.util.retriever

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import androidx.annotation.MainThread
import com.pelvonia.hawking.context.CollectionContext
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.ThumbnailSize
import com.pelvonia.synkron.model.collection.Collection
import com.pelvonia.synkron.model.collection.COLLECTION_ATTACHMENT_ID_USER_INFO_KEY
import com.pelvonia.synkron.model.collection.COLLECTION_CHANGE_THUMBNAIL
import com.pelvonia.synkron.model.collection.COLLECTION_THUMBNAIL_SIZE_USER_INFO_KEY
import com.pelvonia.synkron.util.Notification
import com.pelvonia.synkron.util.NotificationCenter
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class ThumbnailRetriever: ImageRetriever {
    private val context: CollectionContext
    private val collection: Collection
    private val attachmentId: GlobalId
    private val thumbnailSize: ThumbnailSize
    private val scope = MainScope()

    constructor(context: CollectionContext,
                collectionId: LocalId? = null,
                attachmentId: GlobalId,
                thumbnailSize: ThumbnailSize,
                callback: ((image: Bitmap) -> Unit)?): super(callback) {
        this.context = context
        // A null collectionId, or the context's own id, selects context.collection. Any other id
        // goes through anotherCollectionById, and the !! throws NullPointerException if that
        // returns null.
        this.collection =
                if (collectionId != null && collectionId != context.collection.id) context.anotherCollectionById(collectionId)!!
                else context.collection

        this.attachmentId = attachmentId
        this.thumbnailSize = thumbnailSize

        scope.launch {
            val thumbnail = collection.thumbnailForAttachment(attachmentId, thumbnailSize)
            if (thumbnail == null) {
                super.observer = NotificationCenter.defaultCenter.addObserver(Notification.Name.COLLECTION_CHANGE_THUMBNAIL,
                        this@ThumbnailRetriever.collection, this@ThumbnailRetriever::collectionChangeThumbnail)
            } else Handler(Looper.getMainLooper()).post {
                dispatchBitmap(thumbnail)
            }
        }
    }

    override fun dispose() {
        super.dispose()
        // The scope is cancelled after the base cleanup, so a pending lookup cannot reach the
        // cleared callback. When called from inside a launched coroutine, this also cancels that
        // coroutine.
        scope.cancel()
    }

    //region Notifications
    @MainThread
    private fun collectionChangeThumbnail(notification: Notification) {
        // A notification without a size matches any size. For example, a notification with no size
        // for the same attachment triggers a lookup for this.thumbnailSize.
        val attachmentId = notification.params?.get(Notification.ParamKey.COLLECTION_ATTACHMENT_ID_USER_INFO_KEY) as GlobalId?
        val thumnailSize = notification.params?.get(Notification.ParamKey.COLLECTION_THUMBNAIL_SIZE_USER_INFO_KEY) as ThumbnailSize?
        if (this.attachmentId == attachmentId &&
                (thumnailSize == null || thumnailSize == this.thumbnailSize)) {
            scope.launch {
                val thumbnail = collection.thumbnailForAttachment(attachmentId, thumbnailSize)
                // dispose runs even when the lookup still returns null, ending the retrieval
                // without a callback. After a dispatch it runs a second time, which does nothing
                // more.
                if (thumbnail != null) dispatchBitmap(thumbnail)
                dispose()
            }
        }
    }
    //endregion

    private fun dispatchBitmap(bitmap: Bitmap) {
        callback?.invoke(bitmap)
        // Disposing right after delivery removes any observer, so the callback receives one bitmap
        // per dispatch path.
        dispose()
    }
}
