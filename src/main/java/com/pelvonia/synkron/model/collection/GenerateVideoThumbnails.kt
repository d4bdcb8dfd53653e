/*
 * Writes PNG thumbnails of a video attachment at each requested size. They are cut from one frame
 * that the platform extracts. A thumbnail-change notification is then posted on the main
 * dispatcher. Nothing runs when the supplied check reports every thumbnail as present.
 */
package com.pelvonia.synkron.model.collection

import android.media.ThumbnailUtils
import com.pelvonia.synkron.model.LocalAttachment
import com.pelvonia.synkron.model.ThumbnailSize
import com.pelvonia.synkron.util.fitIntoSize
import com.pelvonia.synkron.util.writePNG
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun generateVideoThumbnails(
    allGenerated: () -> Boolean,
    collection: DefaultCollection,
    attachment: LocalAttachment,
    sizes: List<Pair<ThumbnailSize, File>>
) {
    if (allGenerated()) {
        return
    }
    val file = collection.fileForAttachmentOfId(attachment.id, attachment.name, attachment.local)
    // kind 2: full-screen thumbnail
    val image = ThumbnailUtils.createVideoThumbnail(file.absolutePath, 2)
    // If the platform cannot produce a frame, the call ends with no files written and no
    // notification.
    if (image == null) return
    for ((thumbnailSize, thumbFile) in sizes) {
        val bitmap = image.fitIntoSize(thumbnailSize.size(), thumbnailSize.size())
        BufferedOutputStream(FileOutputStream(thumbFile)).use { bitmap.writePNG(it) }
        bitmap.recycle()
    }
    image.recycle()
    // Notifies only after every size is written, switching to the main dispatcher for the
    // collection call.
    withContext(Dispatchers.Main) {
        collection.postChangeThumbnailNotification(attachment.id)
    }
}
