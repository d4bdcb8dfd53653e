package com.pelvonia.hawking.scenes.collection

import android.graphics.Point
import android.view.View

/**
 * Index 0 of the array holds x and index 1 holds y. Named apart from View's hidden
 * getLocationOnScreen(), which the android-all build exposes.
 */
internal fun View.locationOnScreen(): Point {
    val location = IntArray(2)
    getLocationOnScreen(location)
    return Point(location[0], location[1])
}
