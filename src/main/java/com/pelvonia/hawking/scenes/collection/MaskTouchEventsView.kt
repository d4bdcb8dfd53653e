/*
 * Full-size overlay that turns a single click anywhere outside a BoxCollectionSceneCell's actions
 * into onMaskPressed on that cell. It neither intercepts nor consumes touches inside the actions,
 * so they reach the views under it. Without a cell it acts as a plain FrameLayout with the click
 * listener.
 */
package com.pelvonia.hawking.scenes.collection

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import com.pelvonia.hawking.scenes.collection.box.BoxCollectionSceneCell
import com.pelvonia.hawking.util.touch.setSingleClickListener

class MaskTouchEventsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    var cell: BoxCollectionSceneCell? = null

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        setSingleClickListener { cell?.onMaskPressed() }
    }

    // Touches inside the cell's actions are not intercepted
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean =
        if (cell?.isInsideActions(event) == true) false else super.onInterceptTouchEvent(event)

    // Touches inside the cell's actions are not consumed
    override fun onTouchEvent(event: MotionEvent): Boolean =
        if (cell?.isInsideActions(event) == true) false else super.onTouchEvent(event)

    fun removeFromParent() {
        (parent as ViewGroup).removeView(this)
    }

}
