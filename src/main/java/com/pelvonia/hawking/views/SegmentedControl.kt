/*
 * Shows a horizontal row of tappable text segments, one for each string in segments. Assigning
 * segments rebuilds the row of inflated labels, and assigning selectedIndex restyles them so only
 * the label at that position looks selected. Taps go through onClick, which finds the new index
 * from the tapped label's text and tells the listener only when the index changed. An optional
 * click_delay attribute blocks further taps for that many milliseconds.
 */
package com.pelvonia.hawking.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.pelvonia.hawking.R

class SegmentedControl @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener {

    private val labels = ArrayList<TextView>()

    var selectedIndex = 0
        set(value) {
            field = value
            // Restyles at once; no bounds check, so an out-of-range index leaves every label
            // unselected.
            updateSelection()
        }

    var segments: List<String> = listOf()
        set(value) {
            field = value

            // selectedIndex is kept as is, so it can point past the end of a shorter list.
            redrawLayout()
        }

    /**
     * -1 means no tap blocking; a missing or non-numeric click_delay value also gives -1.
     */
    private var clickDelay: Long = -1

    var listener: Listener? = null

    init {
        this.background = ContextCompat.getDrawable(context, R.drawable.background_segmented_control)
        this.orientation = HORIZONTAL

        val padding = context.resources.getDimension(R.dimen.segmented_control_padding).toInt()
        this.setPadding(padding, padding, padding, padding)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SegmentedControl)
        clickDelay = typedArray.getString(R.styleable.SegmentedControl_click_delay)?.toLongOrNull() ?: -1
        typedArray.recycle()
    }

    override fun onClick(view: View) {
        if (view is TextView) {
            val previousIndex = selectedIndex
            // Index comes from matching the label text against segments, so duplicate labels
            // resolve to the first match.
            selectedIndex = segments.indexOf(view.text)

            if (previousIndex != selectedIndex) {
                listener?.onSegmentChange(selectedIndex)
            }

            if (clickDelay > -1) {
                // Blocks every label until the posted runnable re-enables them; a delay of 0 still
                // posts.
                labels.forEach { it.isClickable = false }
                postDelayed({ labels.forEach { it.isClickable = true } }, clickDelay)
            }
        }
    }

    /**
     * Unlike onClick, this notifies the listener even when the index is unchanged, unless
     * dispatchUpdate is false.
     */
    fun select(index: Int, dispatchUpdate: Boolean = true) {
        selectedIndex = index

        if (dispatchUpdate) {
            listener?.onSegmentChange(selectedIndex)
        }
    }

    private fun updateSelection() {
        labels.forEachIndexed { i, view ->
            if (i == selectedIndex) {
                view.background = ContextCompat.getDrawable(context, R.drawable.background_segmented_control_selected)
                view.setTextColor(ContextCompat.getColor(context, android.R.color.black))
            } else {
                view.setTextColor(ContextCompat.getColor(context, R.color.segmentedControl))
                view.background = null
            }
        }
    }

    private fun redrawLayout() {
        labels.forEach { it.setOnClickListener(null) }
        labels.clear()
        removeAllViews()

        val layoutInflater = LayoutInflater.from(context)
        for (segment in segments) {
            val textView = layoutInflater.inflate(R.layout.item_segmented_control, this, false) as TextView
            textView.text = segment
            textView.setOnClickListener(this)
            addView(textView)
            labels.add(textView)
        }

        // Applies the current selectedIndex to the freshly inflated labels.
        updateSelection()
    }

    interface Listener {
        fun onSegmentChange(selectedIndex: Int)
    }
}
