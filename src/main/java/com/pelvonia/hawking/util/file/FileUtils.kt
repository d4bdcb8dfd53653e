/*
 * Reads a URI's display name and byte size, and copies a URI's content into the app cache
 * directory so it can be handled as a plain File.
 */
package com.pelvonia.hawking.util.file

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

object FileUtils {

    /**
     * Returns null for schemes other than content and file, when the query gives no cursor or no
     * row, or when either column is missing.
     */
    fun fileInfo(context: Context, uri: Uri): Pair<String, Long>? {
        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            context.contentResolver.query(uri, null, null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                    if (nameIndex != -1 && sizeIndex != -1) {
                        return Pair(cursor.getString(nameIndex), cursor.getLong(sizeIndex))
                    }
                }
                return null
            }
        } else if (uri.scheme == ContentResolver.SCHEME_FILE) {
            // File.length gives 0 when the file does not exist, so a missing file still yields a
            // pair.
            return Pair(uri.lastPathSegment ?: "", File(uri.path.orEmpty()).length())
        }

        return null
    }

    fun writeToFile(context: Context, sourceUri: Uri, destinationFileName: String): File {
        val file = File(context.cacheDir, destinationFileName)
        // If the resolver returns no stream, nothing is copied and the returned File may not
        // exist.
        context.contentResolver.openInputStream(sourceUri)?.use { inputStream ->
            org.apache.commons.io.FileUtils.copyInputStreamToFile(inputStream, file)
        }
        return file
    }
}
