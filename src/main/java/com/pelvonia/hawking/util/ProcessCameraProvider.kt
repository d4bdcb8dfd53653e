/*
 * Reports whether a camera matches the selector. A CameraInfoUnavailableException from hasCamera
 * counts as no camera.
 */
package com.pelvonia.hawking.util

import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.CameraSelector
import androidx.camera.lifecycle.ProcessCameraProvider

fun ProcessCameraProvider.isAvailable(cameraSelector: CameraSelector): Boolean {
    return try {
        this.hasCamera(cameraSelector)
    } catch (e: CameraInfoUnavailableException) {
        false
    }
}
