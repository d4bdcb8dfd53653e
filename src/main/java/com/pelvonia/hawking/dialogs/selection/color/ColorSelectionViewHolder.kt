/*
 * Displays one color row: a swatch tinted with the color and its label, plus a checkmark and a
 * highlighted label when selected. A tap reports the holder's adapter position to the delegate,
 * and in readonly mode the row's foreground is cleared.
 */
package com.pelvonia.hawking.dialogs.selection.color

import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.ItemSelectionColorBinding
import com.pelvonia.hawking.dialogs.selection.AbstractSelectionAdapter
import com.pelvonia.hawking.model.property.ColorSelectionValue
import com.pelvonia.hawking.util.touch.setSingleClickListener

class ColorSelectionViewHolder(
    private val binding: ItemSelectionColorBinding,
    delegate: AbstractSelectionAdapter.Delegate,
    readonly: Boolean
) : RecyclerView.ViewHolder(binding.root) {

    init {
        binding.root.setSingleClickListener {
            // The position is read at click time, so it reflects where the row sits after any list
            // updates.
            delegate.onItemPressed(adapterPosition)
        }
        if (readonly) {
            binding.root.foreground = null
        }
    }

    fun bind(
        value: ColorSelectionValue,
        isSelected: Boolean,
    ) {
        binding.ivColorValue.setColorFilter(value.color)
        binding.tvColorLabel.text = value.label

        val context = itemView.context

        if (isSelected) {
            binding.ivCheckbox.visibility = View.VISIBLE
            binding.tvColorLabel.setTextColor(
                ContextCompat.getColor(context, R.color.titleDescriptionColorSelected)
            )
        } else {
            binding.tvColorLabel.setTextColor(
                ContextCompat.getColor(context, android.R.color.black)
            )
            // INVISIBLE rather than GONE keeps the checkbox's space, so the label does not shift
            // between states.
            binding.ivCheckbox.visibility = View.INVISIBLE
        }
    }

}
