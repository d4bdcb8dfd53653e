/*
 * Binds a list of MultipleNumberSelectionItem into rows through
 * MultipleNumberSelection2InputViewHolder, and tells each row whether it is last and which
 * decorator color to use. setData and the decoratorColor setter both redraw every row, so new
 * items or a new color appear at once.
 */
package com.pelvonia.hawking.fields.multipleNumberSelection

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.databinding.ItemMultipleTitleDescriptionSelection2Binding
import com.pelvonia.hawking.decorators.DecoratorHasColor

class MultipleNumberSelection2InputAdapter : RecyclerView.Adapter<MultipleNumberSelection2InputViewHolder>(),
    DecoratorHasColor {

    interface Delegate {
        fun onItemPressed(item: MultipleNumberSelectionItem)
    }

    private val items: MutableList<MultipleNumberSelectionItem> = mutableListOf()
    /**
     * The color is passed to holders only at bind time, so every row must be rebound when it
     * changes.
     */
    override var decoratorColor: Int? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun setData(items: List<MultipleNumberSelectionItem>) {
        // Copies the entries into this adapter's own list, so later changes to the caller's list
        // do not affect it.
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultipleNumberSelection2InputViewHolder {
        val binding = ItemMultipleTitleDescriptionSelection2Binding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return MultipleNumberSelection2InputViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: MultipleNumberSelection2InputViewHolder, position: Int) {
        // With 3 items, only position 2 gets isLast true, and that decides whether a value row
        // shows its select icon.
        holder.bind(
            item = items[position],
            isLast = position == itemCount - 1,
            color = decoratorColor
        )
    }
}
