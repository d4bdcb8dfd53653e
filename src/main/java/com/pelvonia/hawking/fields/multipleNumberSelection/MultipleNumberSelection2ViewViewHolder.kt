/*
 * Binds one MultipleNumberSelectionItem into a row that shows a number with its description, a
 * blank title and description, or a "more" marker. bind stores the item before choosing a state,
 * so the click listener set up in init reports whichever item was bound last. The whole row
 * becomes clickable only when a delegate is passed. Whatever the state, bind finishes by applying
 * the decorator color.
 */
package com.pelvonia.hawking.fields.multipleNumberSelection

import androidx.recyclerview.widget.RecyclerView

import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.ItemMultipleTitleDescriptionSelection2Binding
import com.pelvonia.hawking.model.property.NumberSelectionValue
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.touch.setSingleClickListener

class MultipleNumberSelection2ViewViewHolder(
    private val delegate: MultipleNumberSelection2ViewAdapter.Delegate? = null,
    private val binding: ItemMultipleTitleDescriptionSelection2Binding

) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Set by bind, so the row must be bound before it can be clicked.
     */
    private lateinit var item: MultipleNumberSelectionItem

    init {

        if (delegate != null) {
            // Registered once per holder and reads item at click time, so a recycled holder
            // reports its newest item without re-registering.
            itemView.setSingleClickListener {
                delegate.onItemPressed(item)
            }
        }

        // The icon image is the same in every state, so bind only toggles its visibility.
        binding.ibSelectIcon.setImageResource(R.drawable.array_view_field_interactive_icon)
    }

    fun bind(item: MultipleNumberSelectionItem, isLast: Boolean, color: Int?) {
        this.item = item

        when {
            // isMore is checked before value, so an item with isMore true and a value of 5 shows
            // only the "more" label.
            item.isMore -> setMore()
            item.value == null -> setEmpty()
            else -> setValue(item.value, isLast)
        }

        binding.vTitleDescription.decoratorColor = color
    }


    private fun setValue(value: NumberSelectionValue, isLast: Boolean) {

        // Icon visibility here depends only on isLast; the item's readOnly flag is not passed in.
        binding.ibSelectIcon.setVisible(isLast)
        binding.vTitleDescription.setVisible(true)
        binding.vTitleDescription.set(value.value.toString(), value.description)

        binding.tvMore.setVisible(false)
    }

    private fun setEmpty() {
        binding.ibSelectIcon.setVisible(false)
        binding.tvMore.setVisible(false)
        binding.vTitleDescription.setVisible(true)
        binding.vTitleDescription.set("", "")
    }

    private fun setMore() {
        binding.ibSelectIcon.setVisible(true)
        binding.tvMore.setVisible(true)
        binding.vTitleDescription.setVisible(false)
    }
}
