/*
 * Renders a text selection item in one of three states, "more", empty or value, and has no click
 * handling. bind checks isMore before the value, and a readOnly item hides the select icon in all
 * three states. The decorator color is applied after the state is chosen.
 */
package com.pelvonia.hawking.fields.multipleTextSelection

import androidx.recyclerview.widget.RecyclerView

import com.pelvonia.hawking.databinding.ItemMultipleTitleDescriptionSelection2Binding
import com.pelvonia.hawking.model.property.TextSelectionValue
import com.pelvonia.hawking.util.setVisible

internal class MultipleTextSelection2InputViewHolder(
    private val binding: ItemMultipleTitleDescriptionSelection2Binding
) : RecyclerView.ViewHolder(binding.root) {

    private lateinit var item: MultipleTextSelectionItem

    fun bind(item: MultipleTextSelectionItem, isLast: Boolean, color: Int?) {
        this.item = item

        when {
            item.isMore -> setMore(item.readOnly)
            item.value == null -> setEmpty(item.readOnly)
            else -> setValue(item.value, item.readOnly, isLast)
        }

        binding.vTitleDescription.decoratorColor = color
    }


    private fun setValue(value: TextSelectionValue, readOnly: Boolean, isLast: Boolean) {

        // With readOnly false and isLast false the icon is hidden; it appears only on the last
        // editable row.
        binding.ibSelectIcon.setVisible(!readOnly && isLast)
        binding.vTitleDescription.setVisible(true)
        binding.vTitleDescription.set(value.value, value.description)

        binding.tvMore.setVisible(false)
    }

    private fun setEmpty(readOnly: Boolean) {
        binding.ibSelectIcon.setVisible(!readOnly)
        binding.tvMore.setVisible(false)
        binding.vTitleDescription.setVisible(true)
        // Both texts are cleared so a recycled row does not keep the text of an earlier value.
        binding.vTitleDescription.set("", "")
    }

    private fun setMore(readOnly: Boolean) {
        binding.ibSelectIcon.setVisible(!readOnly)
        binding.tvMore.setVisible(true)
        // The title and description are hidden rather than cleared, so their old text stays until
        // a later value or empty bind sets it.
        binding.vTitleDescription.setVisible(false)
    }
}
