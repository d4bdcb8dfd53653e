/*
 * Converts orientation degrees from OrientationEventListener into Surface rotation constants and
 * tells the listener only when the constant changes. When it is registered as a lifecycle
 * observer, the sensor is enabled on resume and disabled on pause and destroy. lastSurfaceRotation
 * is the only state, and it decides whether a reading is new.
 */
package com.pelvonia.hawking.util

import android.content.Context
import android.hardware.SensorManager
import android.view.OrientationEventListener
import android.view.Surface
import androidx.annotation.IntDef
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class SurfaceRotationListener(context: Context, @SensorDelayRate sensorDelayRate: Int, private val listener: OnSurfaceRotationChangedListener) : OrientationEventListener(context, sensorDelayRate), DefaultLifecycleObserver {

  companion object {
    private const val PORTRAIT_ORIENTATION_LIMIT = 45
    private const val LANDSCAPE_FLIPPED_ORIENTATION_LIMIT = 135
    private const val PORTRAIT_FLIPPED_ORIENTATION_LIMIT = 225
    private const val LANDSCAPE_ORIENTATION_LIMIT = 315
  }

  @SurfaceRotation
  private var lastSurfaceRotation: Int? = null

  interface OnSurfaceRotationChangedListener {
    fun onSurfaceRotationChanged(@SurfaceRotation surfaceRotation: Int)
  }


  @Retention(AnnotationRetention.SOURCE)
  @IntDef(SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_UI, SensorManager.SENSOR_DELAY_GAME, SensorManager.SENSOR_DELAY_FASTEST)
  annotation class SensorDelayRate

  /**
   * Ranges 0–45 and 316–359 give ROTATION_0, 46–135 give 90, 136–225 give 180 and 226–315 give
   * 270. For example, 200 gives ROTATION_180, and ORIENTATION_UNKNOWN (-1) also falls to
   * ROTATION_0.
   */
  override fun onOrientationChanged(orientation: Int) {
    @SurfaceRotation
    var surfaceRotation = Surface.ROTATION_0
    if (orientation > PORTRAIT_ORIENTATION_LIMIT) {
      if (orientation <= LANDSCAPE_FLIPPED_ORIENTATION_LIMIT) {
        surfaceRotation = Surface.ROTATION_90
      } else if (orientation <= PORTRAIT_FLIPPED_ORIENTATION_LIMIT) {
        surfaceRotation = Surface.ROTATION_180
      } else if (orientation <= LANDSCAPE_ORIENTATION_LIMIT) {
        surfaceRotation = Surface.ROTATION_270
      }
    }
    // Because the field starts as null, the first reading is always reported; later repeats of the
    // same rotation are suppressed.
    if (lastSurfaceRotation == null || lastSurfaceRotation != surfaceRotation) {
      lastSurfaceRotation = surfaceRotation
      listener.onSurfaceRotationChanged(surfaceRotation)
    }
  }

  override fun onResume(owner: LifecycleOwner) {
    enable()
  }

  override fun onPause(owner: LifecycleOwner) {
    disable()
  }

  override fun onDestroy(owner: LifecycleOwner) {
    disable()
  }

}
