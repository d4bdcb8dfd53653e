/*
 * Feeds text selection items to a RecyclerView and passes its delegate to each row it creates, so
 * presses in a row reach the caller. Each row gets whether it is last and the current decorator
 * color. Replacing the items or the color redraws the whole list with notifyDataSetChanged.
 */
package com.pelvonia.hawking.fields.multipleTextSelection

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.pelvonia.hawking.databinding.ItemMultipleTitleDescriptionSelection2Binding
import com.pelvonia.hawking.decorators.DecoratorHasColor

internal class MultipleTextSelection2ViewAdapter(
    private val delegate: Delegate
)
    : RecyclerView.Adapter<MultipleTextSelection2ViewViewHolder>(), DecoratorHasColor {

    interface Delegate {
        fun onItemPressed(item: MultipleTextSelectionItem)
    }

    private val items = mutableListOf<MultipleTextSelectionItem>()

    /**
     * The items are copied into the adapter's own list, so changes to the caller's list show only
     * after another setData call.
     */
    fun setData(items: List<MultipleTextSelectionItem>) {
        this.items.clear()

        this.items.addAll(items)

        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MultipleTextSelection2ViewViewHolder {

        val binding = ItemMultipleTitleDescriptionSelection2Binding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )

        return MultipleTextSelection2ViewViewHolder(delegate, binding)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: MultipleTextSelection2ViewViewHolder, position: Int) {
        // Only the final position gets isLast true; with 4 items that is position 3.
        holder.bind(items[position], position == itemCount - 1, decoratorColor)
    }

    override var decoratorColor: Int? = null
        set(color) {
            // Storing the color and then notifying makes every visible row rebind with the new
            // color.
            field = color
            notifyDataSetChanged()
        }
}
