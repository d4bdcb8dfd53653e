/*
 * Gives several views one shared click listener, so a click on any of them within CLICK_DELAY
 * milliseconds of the last accepted click is dropped.
 */
package com.pelvonia.hawking.util.touch

import android.os.SystemClock
import android.view.View

fun setMultipleViewsSingleClick(vararg viewActions: ViewAction) {
    val listener = object : View.OnClickListener {
        private var lastClickTimestamp: Long = 0

        override fun onClick(view: View) {
            if (SystemClock.elapsedRealtime() - lastClickTimestamp < CLICK_DELAY) {
                return
            }
            lastClickTimestamp = SystemClock.elapsedRealtime()
            // Matching is by view id, so views sharing an id all run the first matching action.
            viewActions.find { it.view.id == view.id }!!.action.invoke()
        }
    }
    for (viewAction in viewActions) {
        viewAction.view.setOnClickListener(listener)
    }
}
