/*
 * Bitmap helpers that scale proportionally toward a target box and encode to PNG, either to a
 * stream or to a byte array.
 */
package com.pelvonia.synkron.util

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import java.io.OutputStream

fun Bitmap.fitIntoSize(maxWidth: Int, maxHeight: Int) : Bitmap {
    val width = width
    val height = height

    val newWidth: Int
    val newHeight: Int

    // The longer side takes its maximum and the other side keeps the ratio: 400x200 into 100x100
    // gives 100x50, and smaller sources are enlarged.
    if (width > height) {
        newWidth = maxWidth
        newHeight = (height / (width.toFloat() / newWidth)).toInt()
    } else if (height > width) {
        newHeight = maxHeight
        newWidth = (width / (height.toFloat() / newHeight)).toInt()
    } else {
        newHeight = maxHeight
        newWidth = maxWidth
    }

    return Bitmap.createScaledBitmap(this, newWidth, newHeight, true)
}

internal fun Bitmap.toPNGBytes() = ByteArrayOutputStream().use {
    writePNG(it)
    it.toByteArray()
}

internal fun Bitmap.writePNG(stream: OutputStream) {
    // PNG is lossless, so the quality value 75 does not change the output.
    compress(
        Bitmap.CompressFormat.PNG,
        75,
        stream
    )
}
