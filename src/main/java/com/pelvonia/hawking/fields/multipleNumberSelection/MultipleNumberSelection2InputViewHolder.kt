/*
 * Binds one selection item in one of three states: a "more" row showing only tvMore, an empty row
 * with a blank title and description, or a row with the number and its description. Each state
 * sets the visibility of all three views, so a recycled holder shows nothing left over from its
 * previous state. The select icon is always hidden on read-only items.
 */
package com.pelvonia.hawking.fields.multipleNumberSelection

import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.databinding.ItemMultipleTitleDescriptionSelection2Binding
import com.pelvonia.hawking.model.property.NumberSelectionValue
import com.pelvonia.hawking.util.setVisible

class MultipleNumberSelection2InputViewHolder(
    private val binding: ItemMultipleTitleDescriptionSelection2Binding
) : RecyclerView.ViewHolder(binding.root) {

    private var item: MultipleNumberSelectionItem? = null

    fun bind(
        item: MultipleNumberSelectionItem,
        isLast: Boolean,
        color: Int?
    ) {
        this.item = item

        // isMore is checked first, so a "more" item shows as "more" even when it has a value.
        if (item.isMore) {
            setMore(item.readOnly)
        } else if (item.value == null) {
            setEmpty(item.readOnly)
        } else {
            setValue(item.value, item.readOnly, isLast)
        }

        // The color is applied after the state, so it is set for all three states.
        binding.vTitleDescription.decoratorColor = color
    }

    private fun setValue(
        value: NumberSelectionValue,
        readOnly: Boolean,
        isLast: Boolean
    ) {
        // On value rows, the select icon appears only on the last row and only if the item is
        // editable.
        binding.ibSelectIcon.setVisible(!readOnly && isLast)

        binding.vTitleDescription.setVisible(true)

        binding.vTitleDescription.set(
            value.value.toString(),
            value.description
        )

        binding.tvMore.setVisible(false)
    }

    private fun setEmpty(readOnly: Boolean) {
        // Empty and "more" rows show the select icon whenever the item is editable, whatever their
        // position.
        binding.ibSelectIcon.setVisible(!readOnly)

        binding.tvMore.setVisible(false)

        binding.vTitleDescription.setVisible(true)
        binding.vTitleDescription.set("", "")
    }

    private fun setMore(readOnly: Boolean) {
        binding.ibSelectIcon.setVisible(!readOnly)

        binding.tvMore.setVisible(true)

        binding.vTitleDescription.setVisible(false)
    }
}
