/*
 * Defines a camera-frame analyzer that reports detected objects through one callback, signals each
 * frame's end through another, and supplies UI resource ids and a throttle interval.
 */
package com.pelvonia.hawking.fragments.scanner.scanners

import com.google.mlkit.vision.common.InputImage
import com.pelvonia.hawking.fragments.scanner.ScannedObject
import java.io.Serializable

interface Scanner:Serializable {
    val focusFrameWidthId: Int
    val focusFrameHeightId: Int
    val throttleInterval: Long
    val scanButtonId: Int
    val showLabel: Boolean

    fun analyze(
        image: InputImage,
        scannedObjectsListener: (List<ScannedObject>) -> Unit,
        completionListener: () -> Unit,
    )

    fun destroy()
}
