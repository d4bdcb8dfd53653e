/*
 * Swaps ROTATION_90 and ROTATION_270; 0, 180 and any other value pass through unchanged.
 */
package com.pelvonia.hawking.util

import android.view.Surface

object SurfaceUtil {

    fun getAdjustedSurfaceRotation(surfaceRotation: Int): Int {
      return when(surfaceRotation) {
        Surface.ROTATION_90 -> Surface.ROTATION_270
        Surface.ROTATION_270 -> Surface.ROTATION_90
        else -> surfaceRotation
      }
    }

}
