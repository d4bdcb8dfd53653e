/*
 * Shows one ink tool option as a colored shape preview and reports taps on it to a delegate. bind
 * stores the option and draws it. A width option is drawn in InkColor.DEFAULT, and a color option
 * is drawn at InkColor's partner width, InkWidth.BOLDER. Taps are forwarded only after bind has
 * stored an option, and they pass the holder's adapter position rather than the option itself.
 */
package com.pelvonia.hawking.fragments.ink.views.adapters

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.R
import com.pelvonia.hawking.fragments.ink.models.ColorInkToolOption
import com.pelvonia.hawking.fragments.ink.models.InkColor
import com.pelvonia.hawking.fragments.ink.models.InkToolOption
import com.pelvonia.hawking.fragments.ink.models.InkWidth
import com.pelvonia.hawking.fragments.ink.models.WidthInkToolOption
import com.pelvonia.hawking.util.touch.setSingleClickListener

class InkToolOptionViewHolder(
    itemView: View,
    private val delegate: Delegate) : RecyclerView.ViewHolder(itemView) {

    private val toolOptionPreview = itemView.findViewById<ImageView>(R.id.ivToolOption)!!
    /**
     * Stays null until the first bind, and the click listener ignores taps while it is null.
     */
    private var toolOption: InkToolOption<*>? = null

    init {
        itemView.setSingleClickListener {
            toolOption?.run {
                // Sends the holder's current adapter position so the adapter can look the option
                // up in its own list.
                delegate.onToolOptionSelected(adapterPosition)
            }
        }
    }

    fun bind(toolOption: InkToolOption<*>) {
        this.toolOption = toolOption
        // The option type decides which attribute is shown. For example, a ColorInkToolOption gets
        // BOLDER width with its own color.
        val width = if (toolOption is WidthInkToolOption) toolOption.value else InkWidth.BOLDER
        val color = if (toolOption is ColorInkToolOption) toolOption.value else InkColor.DEFAULT
        // mutate() keeps setColor and setStroke from changing other drawables loaded from the same
        // resource. getValue throws if the width has no entry in the map.
        val previewDrawable = itemView.context.getDrawable(previewResIdByBrushWidth.getValue(width))!!.run {
            mutate() as GradientDrawable
        }.apply {
            setColor(color.color)
            if (color == InkColor.WHITE) {
                // Outline white ink so the preview stays visible.
                setStroke(1, Color.BLACK)
            }
        }
        toolOptionPreview.setImageDrawable(previewDrawable)
    }

    interface Delegate {

        fun onToolOptionSelected(optionIndex: Int)
    }

    companion object {

        /**
         * Maps each of the five InkWidth values listed here to a preview shape. A width missing
         * from this map makes bind throw.
         */
        private val previewResIdByBrushWidth =
            mapOf(
                InkWidth.THINNER to R.drawable.ink_tool_option_thinner,
                InkWidth.THIN to R.drawable.ink_tool_option_thin,
                InkWidth.MEDIUM to R.drawable.ink_tool_option_medium,
                InkWidth.BOLD to R.drawable.ink_tool_option_bold,
                InkWidth.BOLDER to R.drawable.ink_tool_option_bolder)
    }
}
