/*
 * Shows an invalid-field message in a padded horizontal bar that collapses to one line with an
 * expand icon when the text does not fit. Setting invalidMessage posts a check that waits for the
 * next pre-draw, when the text layout exists. That check records in canBeExpanded whether the last
 * line is ellipsized. Changing canBeExpanded or isExpanded re-runs updateUI, which chooses between
 * a collapsed line with the icon, an expanded multi-line message without it, and a single line
 * with no icon.
 */
package com.pelvonia.hawking.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.core.view.doOnPreDraw
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.ViewFieldInvalidCollapsibleBinding
import com.pelvonia.hawking.util.setVisible

class InvalidCollapsibleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): LinearLayout(context, attrs) {

    init {
       // Init blocks and property initializers run in order, so the orientation is set before the
       // binding inflates its children.
       orientation = LinearLayout.HORIZONTAL;
    }

    private val binding = ViewFieldInvalidCollapsibleBinding.inflate(LayoutInflater.from(context), this)

    var canBeExpanded = false
        /**
         * Written only from the pre-draw check, so it follows the measured text rather than caller
         * input.
         */
        internal set(value) {
            field = value
            updateUI()
        }

    var isExpanded = false
        set(value) {
            field = value
            updateUI()
        }

    var invalidMessage = ""
        set(value) {
            field = value
            binding.tvInvalidMessage.text = value
            // Posting defers the check until the new text has gone through layout.
            post {updateExpandableState()}
        }

    init {
        setupUI(context)
    }

    private fun setupUI(context: Context) {
        background = ContextCompat.getDrawable(context, R.drawable.background_invalid_collapsible)
        val horizontalPadding = context.resources.getDimensionPixelSize(R.dimen.invalid_collapsible_horizontal_padding)
        val verticalPadding = context.resources.getDimensionPixelSize(R.dimen.invalid_collapsible_vertical_padding)
        setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
    }

    private fun updateUI() {
        if(canBeExpanded) {
            if(isExpanded) {
                binding.icExpand.setVisible(false)
                binding.tvInvalidMessage.isSingleLine = false
            } else {
                binding.tvInvalidMessage.isSingleLine = true
                binding.icExpand.setVisible(true)
            }
        } else {
            binding.tvInvalidMessage.isSingleLine = true
            binding.icExpand.setVisible(false)
        }
    }

    private fun updateExpandableState() {
        invalidate()
        doOnPreDraw {// The ellipsis state of the message is only known after layout
            canBeExpanded = canBeExpanded()
        }
    }

    /**
     * True only when a layout exists, has lines, and its last line has ellipsized characters; for
     * example, a long message cut short on its single line gives an ellipsis count above 0, so the
     * result is true.
     */
    internal fun canBeExpanded() = binding.tvInvalidMessage.layout?.lineCount.let {
        val layout = binding.tvInvalidMessage.layout
        layout != null && layout.lineCount > 0 && layout.getEllipsisCount(layout.lineCount - 1) > 0
    }
}
