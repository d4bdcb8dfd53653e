/*
 * Shows a text selection item as a "more" marker, an empty row or a value, and reports presses on
 * the select icon to the delegate. Only the icon is clickable, not the whole row. bind stores the
 * item first, so the listener set up in init always reports the item bound last. readOnly is read
 * only in the empty state.
 */
package com.pelvonia.hawking.fields.multipleTextSelection

import androidx.recyclerview.widget.RecyclerView

import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.ItemMultipleTitleDescriptionSelection2Binding
import com.pelvonia.hawking.model.property.TextSelectionValue
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.touch.setSingleClickListener

internal class MultipleTextSelection2ViewViewHolder(
    private val delegate: MultipleTextSelection2ViewAdapter.Delegate,
    private val binding: ItemMultipleTitleDescriptionSelection2Binding

) : RecyclerView.ViewHolder(binding.root) {

    private lateinit var item: MultipleTextSelectionItem

    init {
        binding.ibSelectIcon.setImageResource(R.drawable.array_view_field_interactive_icon)
        // Registered once per holder; item is read when the icon is pressed, so a recycled holder
        // reports its latest item.
        binding.ibSelectIcon.setSingleClickListener {
            delegate.onItemPressed(
                item
            )
        }
    }

    fun bind(item: MultipleTextSelectionItem, isLast: Boolean, color: Int?) {
        this.item = item
        when {
            item.isMore -> setMore()
            item.value == null -> setEmpty(item.readOnly)
            else -> setValue(item.value, isLast)
        }

        binding.vTitleDescription.decoratorColor = color
    }


    private fun setValue(value: TextSelectionValue, isLast: Boolean) {

        // In the value state, readOnly is not consulted: the icon shows on the last row and is
        // hidden on every other row.
        binding.ibSelectIcon.setVisible(isLast)
        binding.vTitleDescription.setVisible(true)
        binding.vTitleDescription.set(value.value, value.description)

        binding.tvMore.setVisible(false)
    }

    private fun setEmpty(readOnly: Boolean) {
        // An empty, read-only item hides the icon, so it cannot be pressed.
        binding.ibSelectIcon.setVisible(!readOnly)
        binding.tvMore.setVisible(false)
        binding.vTitleDescription.setVisible(true)
        binding.vTitleDescription.set("", "")
    }

    private fun setMore() {
        // The "more" marker always shows the icon, whether or not the item is read-only.
        binding.ibSelectIcon.setVisible(true)
        binding.tvMore.setVisible(true)
        binding.vTitleDescription.setVisible(false)
    }
}
