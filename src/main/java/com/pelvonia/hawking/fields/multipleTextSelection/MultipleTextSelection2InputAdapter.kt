/*
 * Feeds text selection items to a RecyclerView, one row per item, and creates rows without a click
 * delegate. Each row is told whether it is last and gets the current decorator color. The items
 * and the color are each replaced whole, and setting either one redraws every row with
 * notifyDataSetChanged.
 */
package com.pelvonia.hawking.fields.multipleTextSelection

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelvonia.hawking.databinding.ItemMultipleTitleDescriptionSelection2Binding
import com.pelvonia.hawking.decorators.DecoratorHasColor

internal class MultipleTextSelection2InputAdapter :
    RecyclerView.Adapter<MultipleTextSelection2InputViewHolder>(), DecoratorHasColor {

    interface Delegate {
        fun onItemPressed(item: MultipleTextSelectionItem)
    }

    private val items = mutableListOf<MultipleTextSelectionItem>()

    /**
     * The items are copied into the adapter's own list, so later changes to the caller's list show
     * only after setData is called again.
     */
    fun setData(items: List<MultipleTextSelectionItem>) {
        this.items.clear()

        this.items.addAll(items)

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MultipleTextSelection2InputViewHolder {

        val binding = ItemMultipleTitleDescriptionSelection2Binding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return MultipleTextSelection2InputViewHolder(binding)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: MultipleTextSelection2InputViewHolder, position: Int) {
        // isLast is true only for the final position; with 3 items that is position 2, and a
        // single item is both first and last.
        holder.bind(items[position], position == itemCount - 1, decoratorColor)
    }

    override var decoratorColor: Int? = null
        set(color) {
            // Setting the color rebinds every row so each title and description view picks up the
            // new color.
            field = color
            notifyDataSetChanged()
        }
}
