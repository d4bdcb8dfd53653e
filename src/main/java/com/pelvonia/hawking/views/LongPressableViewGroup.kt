/*
 * Linear layout that fires a long-press callback once a finger has stayed down for 500 ms anywhere
 * inside it, including over child views. ACTION_DOWN, seen in onInterceptTouchEvent, starts a
 * delayed coroutine in the view tree's lifecycle scope. Up or cancel, seen there or in
 * onTouchEvent, cancels it before the delay ends. With no listener set, both touch methods return
 * the plain LinearLayout result.
 */
package com.pelvonia.hawking.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LongPressableViewGroup @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {


    fun interface OnLongPressListener {
        fun onLongPress()
    }

    companion object {
        private const val LONG_PRESS_TIME = 500L
    }

    private var onLongPressListener: OnLongPressListener? = null



    private var longPressJob: Job? = null

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        onLongPressListener ?: return super.onInterceptTouchEvent(ev)
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> 
            {
                startLongPressJob()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> 
            {
                cancelLongPressJob()
                
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val handled = super.onTouchEvent(event)
        onLongPressListener ?: return handled
        when (event.action) {
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> cancelLongPressJob()
        }
        // Returning true claims the gesture, so later events come to this view and the up event
        // can cancel the pending callback.
        return true
    }

    private fun startLongPressJob() {
        // If no lifecycle owner is found, longPressJob stays null and no long press ever fires.
        longPressJob = this.findViewTreeLifecycleOwner()?.lifecycleScope?.launch {
            delay(LONG_PRESS_TIME)
            // The listener is read again here, so clearing it during the delay stops the callback.
            onLongPressListener?.onLongPress()
        }
    }

    private fun cancelLongPressJob() {
        longPressJob?.cancel()
        longPressJob=null
    }

    fun setOnLongPressListener(onLongPressListener: OnLongPressListener?) {
        this.onLongPressListener = onLongPressListener
    }

}
