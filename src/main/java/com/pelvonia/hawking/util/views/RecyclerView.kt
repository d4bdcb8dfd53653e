/*
 * One RecyclerView helper smooth-scrolls to a position at a chosen speed, and the other runs a
 * callback once scrolling is idle.
 */
package com.pelvonia.hawking.util.views

import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

fun RecyclerView.smoothScrollTo(
    position: Int,
    millisPerInch: Float
) {
    val smoothScroller = object : LinearSmoothScroller(this.context) {

        override fun getVerticalSnapPreference(): Int {
            // Aligns the target item's top with the top of the list.
            return SNAP_TO_START
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // Gives milliseconds per pixel, e.g. 100 ms per inch at 400 dpi yields 0.25 ms per
            // pixel.
            return millisPerInch / displayMetrics.densityDpi
        }
    }.apply { this.targetPosition = position }

    (layoutManager as? LinearLayoutManager)?.startSmoothScroll(smoothScroller)
}

fun RecyclerView.doOnScrollIdle(function: () -> Unit) {
    // Posting defers the state check to a later pass of the main thread's message queue.
    post {
        if (this.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            function()
        } else {
            this.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // Removed before calling, so the callback runs only for the first idle
                        // state.
                        this@doOnScrollIdle.removeOnScrollListener(this)
                        function()
                    }
                }
            })
        }
    }
}
