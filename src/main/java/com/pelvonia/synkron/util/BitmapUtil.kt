/*
 * Decodes image bytes into a Bitmap and turns it upright using the EXIF orientation, which is read
 * from a second stream over the same bytes. Only the three rotation tags are applied; any other
 * orientation value, including mirrored ones, leaves the bitmap as decoded.
 */
package com.pelvonia.synkron.util

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayInputStream

object BitmapUtil {
    @Suppress("SwallowedException")
    fun decodeByteArray(bytes: ByteArray): Bitmap? {
        return try {
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

            ByteArrayInputStream(bytes).use { inputStream ->
                val exifInterface = ExifInterface(inputStream)

                val orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
                val rotationInDegrees = exifToDegrees(orientation)

                // An orientation that maps to 0 returns the decoded bitmap itself, so no copy is
                // made.
                if (rotationInDegrees == 0) return@use bitmap

                val matrix = Matrix().apply {
                    if (orientation != 0) {
                        preRotate(rotationInDegrees.toFloat())
                    }
                }

                return@use Bitmap.createBitmap(
                    bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true
                )
            }
        } catch (e: Exception) {
            // Any failure, such as unreadable EXIF data, is printed and turned into a null result.
            e.printStackTrace()
            null
        }
    }

    private fun exifToDegrees(exifOrientation: Int) = when (exifOrientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> 90
        ExifInterface.ORIENTATION_ROTATE_180 -> 180
        ExifInterface.ORIENTATION_ROTATE_270 -> 270
        else -> 0
    }
}
