/*
 * Wraps a view's click action so taps within CLICK_DELAY milliseconds of the last accepted tap are
 * ignored; each listener keeps its own timestamp.
 */
package com.pelvonia.hawking.util.touch

import android.os.SystemClock
import android.view.View

/**
 * Milliseconds, compared against differences of SystemClock.elapsedRealtime.
 */
const val CLICK_DELAY = 500

fun View.setSingleClickListener(clickAction: (View) -> Unit) =
    this.setOnClickListener(SingleClickListener(clickAction))

private class SingleClickListener(private val clickAction: (View) -> Unit) : View.OnClickListener {

    private var lastClickTimestamp: Long = 0

    override fun onClick(view: View) {
        // A tap 300 ms after an accepted one gives 300 < 500 and is dropped.
        if (SystemClock.elapsedRealtime() - lastClickTimestamp < CLICK_DELAY) {
            return
        }
        lastClickTimestamp = SystemClock.elapsedRealtime()
        clickAction(view)
    }
}
