/*
 * Reads a cached thumbnail PNG for an attachment, or asks for one to be produced when the file is
 * missing.
 */
package com.pelvonia.synkron.model.collection

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.ThumbnailSize

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DefaultCollection.thumbnailForAttachment(
    file: File,
    attachmentId: GlobalId,
    size: ThumbnailSize,
    immediate: Boolean
): Bitmap? {
    // Create bitmap
    if (file.exists()) {
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.ARGB_8888

        return BitmapFactory.decodeFile(file.absolutePath, options)
    } else {
        // The request notification is posted on the Main dispatcher, and the caller still receives
        // null right away.
        withContext(Dispatchers.Main) {
            postThumbnailRequestedNotification(attachmentId, size, immediate)
        }

        return null
    }
}
