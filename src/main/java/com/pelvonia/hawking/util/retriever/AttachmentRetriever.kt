/*
 * Delivers an attachment and its local file to a callback, either right away when the collection
 * already has them or after a download notification arrives. The callback constructor asks the
 * collection first. On a miss it registers with the default NotificationCenter for download
 * notifications and, only when an error callback is given, for download-failure notifications on
 * that collection. Every delivery path ends in dispose, which drops both callbacks and removes
 * both observers, so later notifications are ignored. The two-argument constructor registers
 * nothing and never calls back.
 */
package com.pelvonia.hawking.util.retriever

import android.os.Handler
import android.os.Looper
import androidx.annotation.MainThread
import com.pelvonia.synkron.model.Attachment
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.collection.Collection
import com.pelvonia.synkron.model.collection.COLLECTION_ATTACHMENT_ID_USER_INFO_KEY
import com.pelvonia.synkron.model.collection.COLLECTION_ATTACHMENT_USER_INFO_KEY
import com.pelvonia.synkron.model.collection.COLLECTION_DOWNLOAD_ATTACHMENT
import com.pelvonia.synkron.model.collection.COLLECTION_ERROR_USER_INFO_KEY
import com.pelvonia.synkron.model.collection.COLLECTION_FAIL_DOWNLOADING_ATTACHMENT
import com.pelvonia.synkron.util.Notification
import com.pelvonia.synkron.util.NotificationCenter
import java.io.File

class AttachmentRetriever: Retriever {
    private val collection: Collection
    private val attachmentId: GlobalId
    private var attachmentCallback: ((attachment: Attachment, file: File) -> Unit)? = null
    private var errorCallback: ((error: Exception) -> Unit)? = null
    private var errorObserver: NotificationCenter.Observer? = null

    constructor(collection: Collection,
                attachmentId: GlobalId) {
        this.collection = collection
        this.attachmentId = attachmentId
    }

    constructor(collection: Collection,
                attachmentId: GlobalId,
                attachmentCallback: ((attachment: Attachment, file: File) -> Unit),
                errorCallback: ((error: Exception) -> Unit)? = null) {
        this.collection = collection
        this.attachmentId = attachmentId
        this.attachmentCallback = attachmentCallback
        this.errorCallback = errorCallback

        // The result is used as a pair: first is the Attachment, second its File, and null means
        // not yet available.
        val form = this.collection.attachmentWithFile(this.attachmentId, true)
        if (form == null) {
            // The download observer is stored in the inherited field, so Retriever.dispose removes
            // it.
            this.observer = NotificationCenter.defaultCenter.addObserver(Notification.Name.COLLECTION_DOWNLOAD_ATTACHMENT,
                    this.collection, this::collectionDownloadAttachmentNotification)
            if (errorCallback != null)
                this.errorObserver = NotificationCenter.defaultCenter.addObserver(Notification.Name.COLLECTION_FAIL_DOWNLOADING_ATTACHMENT,
                        this.collection, this::collectionFailDownloadingAttachmentNotification)
        } else {
            // Even a ready attachment is posted to the main looper, so the callback runs on the
            // main thread after the constructor has returned.
            Handler(Looper.getMainLooper()).post {
                this.attachmentCallback?.invoke(form.first, form.second)
                this.dispose()
            }
        }
    }

    override fun dispose() {
        super.dispose()
        attachmentCallback = null
        errorCallback = null
        errorObserver?.let { NotificationCenter.defaultCenter.removeObserver(it) }
        errorObserver = null
    }

    //region Notifications
    @MainThread
    private fun collectionDownloadAttachmentNotification(notification: Notification) {
        val attachment =
                notification.params?.get(Notification.ParamKey.COLLECTION_ATTACHMENT_USER_INFO_KEY) as Attachment?
        if (attachmentId == attachment?.id) {
            attachmentCallback?.let {
                // The second lookup may still return null, and then no callback runs, yet dispose
                // below still ends the retrieval.
                collection.attachmentWithFile(attachmentId, false)?.let { form ->
                    attachmentCallback?.invoke(form.first, form.second)
                }
            }
            dispose()
        }
    }

    @MainThread
    private fun collectionFailDownloadingAttachmentNotification(notification: Notification) {
        // The failure notification carries only an id, not an Attachment, so matching is done on
        // that id.
        val attachmentId =
                notification.params?.get(Notification.ParamKey.COLLECTION_ATTACHMENT_ID_USER_INFO_KEY) as GlobalId?
        if (this.attachmentId == attachmentId) {
            errorCallback?.invoke(notification.params?.get(Notification.ParamKey.COLLECTION_ERROR_USER_INFO_KEY) as Exception)
            dispose()
        }
    }
    //endregion
}
