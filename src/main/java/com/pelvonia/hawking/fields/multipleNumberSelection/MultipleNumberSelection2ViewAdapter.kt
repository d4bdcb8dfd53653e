/*
 * Binds a list of MultipleNumberSelectionItem into rows through
 * MultipleNumberSelection2ViewViewHolder, and passes the delegate it was built with to every
 * holder it creates. Each row also gets whether it is last and the current decorator color.
 * setData and the decoratorColor setter both redraw every row.
 */
package com.pelvonia.hawking.fields.multipleNumberSelection

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.databinding.ItemMultipleTitleDescriptionSelection2Binding
import com.pelvonia.hawking.decorators.DecoratorHasColor

class MultipleNumberSelection2ViewAdapter(
    private val delegate: Delegate
) : RecyclerView.Adapter<MultipleNumberSelection2ViewViewHolder>(), DecoratorHasColor {

    interface Delegate {
        fun onItemPressed(item: MultipleNumberSelectionItem)
    }

    private val items: MutableList<MultipleNumberSelectionItem> = mutableListOf()
    /**
     * Holders get the color only at bind time, so a change rebinds every row.
     */
    override var decoratorColor: Int? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun setData(items: List<MultipleNumberSelectionItem>) {
        // Clears and then copies, so the adapter keeps its own list apart from the caller's.
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MultipleNumberSelection2ViewViewHolder {
        val binding = ItemMultipleTitleDescriptionSelection2Binding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        // Every holder shares the same delegate instance.
        return MultipleNumberSelection2ViewViewHolder(delegate, binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: MultipleNumberSelection2ViewViewHolder, position: Int) {
        // Only the final position gets isLast true; an empty list binds nothing.
        holder.bind(
            item = items[position],
            isLast = position == itemCount - 1,
            color = decoratorColor
        )
    }
}
