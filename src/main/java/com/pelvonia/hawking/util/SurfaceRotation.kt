/*
 * Source-only IntDef limiting an Int to the four Surface.ROTATION constants.
 */
package com.pelvonia.hawking.util

import android.view.Surface
import androidx.annotation.IntDef

@Retention(AnnotationRetention.SOURCE)
@IntDef(Surface.ROTATION_0, Surface.ROTATION_90, Surface.ROTATION_180, Surface.ROTATION_270)
annotation class SurfaceRotation
