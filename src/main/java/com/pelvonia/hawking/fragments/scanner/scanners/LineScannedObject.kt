/*
 * Wraps one recognized ML Kit text line as a ScannedObject, passing through its text and bounding
 * box.
 */
package com.pelvonia.hawking.fragments.scanner.scanners

import android.graphics.Rect
import com.google.mlkit.vision.text.Text
import com.pelvonia.hawking.fragments.scanner.ScannedObject

data class LineScannedObject(
    val line: Text.Line
) : ScannedObject {
    override val text: String
        get() = line.text

    override val boundingBox: Rect?
        get() = line.boundingBox
}
