package com.pelvonia.hawking.util

import android.content.Context

/**
 * The size of the screen in pixels, in its current orientation.
 */
object Screen {

    fun width(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun height(context: Context): Int = context.resources.displayMetrics.heightPixels
}
