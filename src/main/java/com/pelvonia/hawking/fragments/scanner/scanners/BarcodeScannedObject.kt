/*
 * Wraps an ML Kit barcode as a ScannedObject, exposing its display value as text (empty when null)
 * and its bounding box.
 */
package com.pelvonia.hawking.fragments.scanner.scanners

import android.graphics.Rect
import com.google.mlkit.vision.barcode.common.Barcode
import com.pelvonia.hawking.fragments.scanner.ScannedObject

data class BarcodeScannedObject(
    val barcode: Barcode
) : ScannedObject {
    override val text: String
        get() = barcode.displayValue ?: ""

    override val boundingBox: Rect?
        get() = barcode.boundingBox
}
