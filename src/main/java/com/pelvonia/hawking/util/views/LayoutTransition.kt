/*
 * Runs a callback once, when the next transition of a LayoutTransition ends, by adding a listener
 * that removes itself before calling the callback.
 */
package com.pelvonia.hawking.util.views

import android.animation.LayoutTransition
import android.view.View
import android.view.ViewGroup

fun LayoutTransition.doOnEndTransition(function: () -> Unit) {
    this.addTransitionListener(object : LayoutTransition.TransitionListener {
        override fun startTransition(
            transition: LayoutTransition?,
            container: ViewGroup?,
            view: View?,
            transitionType: Int
        ) = Unit

        override fun endTransition(
            transition: LayoutTransition?,
            container: ViewGroup?,
            view: View?,
            transitionType: Int
        ) {
            // Removing first makes the callback one-shot; without it every later transition would
            // run it again.
            this@doOnEndTransition.removeTransitionListener(this)
            function()
        }
    })
}
