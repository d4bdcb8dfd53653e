/*
 * Full-size overlay that stands between touches and the views beneath it. On each touch it first
 * notifies parentView, then asks delegate whether the event may pass. If so, it returns false and
 * the touch falls through. Otherwise it calls didUnmask and consumes the event.
 */
package com.pelvonia.hawking.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout

internal class MaskTouchEventsView : FrameLayout {

    var delegate: MaskTouchEventsViewDelegate? = null
    var parentView: MaskTouchEventsParentView? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(
        context,
        attrs,
        defStyle
    ) {
        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
    }

    // Consumes the touch unless the delegate lets it pass through
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        parentView?.unmaskTouchEvents()
        // A null delegate counts as not letting the touch pass, so the touch is consumed.
        return if (delegate?.shouldUnmask(ev) == true) {

            false
        } else {
            delegate?.didUnmask()
            true
        }
    }

    /**
     * Throws if the view has no parent or the parent is not a ViewGroup.
     */
    fun removeFromParent() {
        (parent as ViewGroup).removeView(this)
    }

}
