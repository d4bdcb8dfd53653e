/*
 * Writes PNG thumbnails of an image attachment at each requested size. When all are written, it
 * posts a thumbnail-change notification on the main dispatcher. The supplied check skips all work
 * when every thumbnail already exists.
 */
package com.pelvonia.synkron.model.collection

import com.pelvonia.synkron.model.LocalAttachment
import com.pelvonia.synkron.model.ThumbnailSize
import com.pelvonia.synkron.util.BitmapUtil
import com.pelvonia.synkron.util.fitIntoSize
import com.pelvonia.synkron.util.writePNG
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.commons.io.FileUtils

internal suspend fun generateImageThumbnails(
    allGenerated: () -> Boolean,
    collection: DefaultCollection,
    attachment: LocalAttachment,
    data: ByteArray?,
    sizes: List<Pair<ThumbnailSize, File>>
) {
    if (allGenerated()) {
        return
    }
    val file = collection.fileForAttachmentOfId(attachment.id, attachment.name, attachment.local)
    // Uses the caller's bytes when they are given, and otherwise reads the whole attachment file;
    // errors from that read propagate.
    val bytes = data ?: FileUtils.readFileToByteArray(file)
    val image = BitmapUtil.decodeByteArray(bytes)
    // Undecodable data ends the call silently, with no files written and no notification.
    if (image == null) return
    for ((thumbnailSize, thumbFile) in sizes) {
        // Fits each thumbnail within a size-by-size square and overwrites any existing file; each
        // scaled bitmap is recycled after it is written.
        val bitmap = image.fitIntoSize(thumbnailSize.size(), thumbnailSize.size())
        BufferedOutputStream(FileOutputStream(thumbFile)).use { bitmap.writePNG(it) }
        bitmap.recycle()
    }
    image.recycle()
    withContext(Dispatchers.Main) {
        collection.postChangeThumbnailNotification(attachment.id)
    }
}
