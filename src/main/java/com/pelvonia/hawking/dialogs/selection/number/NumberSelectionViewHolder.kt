/*
 * Shows one number choice as a row: the value's text and description, a selection highlight, and a
 * checkbox icon that is visible only when the row is selected. Presses report the holder's adapter
 * position at press time to the delegate.
 */
package com.pelvonia.hawking.dialogs.selection.number

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.ItemSelectionTextBinding
import com.pelvonia.hawking.dialogs.selection.AbstractSelectionAdapter
import com.pelvonia.hawking.model.property.NumberSelectionValue
import com.pelvonia.hawking.util.touch.setSingleClickListener

class NumberSelectionViewHolder
constructor(
    private val binding: ItemSelectionTextBinding,
    delegate: AbstractSelectionAdapter.Delegate,
    readonly: Boolean
): RecyclerView.ViewHolder
(
    binding.root
) {
    private var value: NumberSelectionValue? = null

    init {
        binding.root.setSingleClickListener { delegate.onItemPressed(adapterPosition) }
        // Read-only rows clear the root's foreground, but the click listener above stays attached.
        if (readonly)
            binding.root.foreground = null
        binding.vTitleDescription.updateLayout(null, binding.root.resources.getDimension(R.dimen.dialog_title_description_view_title_font_size), binding.root.resources.getDimension(R.dimen.dialog_title_description_view_description_font_size))
    }

    fun bind(value: NumberSelectionValue, selected: Boolean) {
        // The text is reset only when a different value is bound. Rebinding the same value just
        // updates the highlight and the checkbox.
        if (this.value != value)
            binding.vTitleDescription.set(value.value.toString(), value.description)
        binding.vTitleDescription.selected(selected)
        binding.ivCheckbox.visibility = if (selected) View.VISIBLE else View.INVISIBLE
        this.value = value
    }
}
