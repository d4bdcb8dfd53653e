/*
 * Decides for each touch whether MaskTouchEventsView lets it through, and is told when it consumes
 * one.
 */
package com.pelvonia.hawking.views

import android.view.MotionEvent

interface MaskTouchEventsViewDelegate {
    fun shouldUnmask(ev: MotionEvent): Boolean
    fun didUnmask()
}
