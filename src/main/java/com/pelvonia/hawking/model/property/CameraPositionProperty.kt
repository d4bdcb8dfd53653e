/*
 * Maps a camera position name to its camera2 LENS_FACING constant.
 */
package com.pelvonia.hawking.model.property

import android.hardware.camera2.CameraCharacteristics

enum class CameraPositionProperty(val lensFacing: Int) {
    back(CameraCharacteristics.LENS_FACING_BACK),
    front(CameraCharacteristics.LENS_FACING_FRONT)
}
