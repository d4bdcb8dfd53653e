/*
 * Renders one sort column row and turns its taps into column and order selections sent to the
 * adapter's delegate. bind stores the item and the current attribute, highlights the title and the
 * arrow matching the active order, and shows only the arrows whose orders the item offers. The
 * click listeners are set once in init and read item at click time, so a recycled holder reports
 * whatever it was last bound to.
 */
package com.pelvonia.hawking.dialogs.sortDialog

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.ItemSortCellBinding
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import com.pelvonia.synkron.model.sortAttribute.SortKey
import com.pelvonia.synkron.model.sortAttribute.SortOrder

class SortItemViewHolder(
    private val binding: ItemSortCellBinding,
    private val delegate: SortItemsAdapter.Delegate
): RecyclerView.ViewHolder(binding.root) {
    private lateinit var item: SortViewItem
    private lateinit var currentSortAttribute: SortAttribute

    init {
        binding.btnAsc.setSingleClickListener {
            delegate.didSelectColumnDef(item.sortColumnDef, SortOrder.ascending)
        }

        binding.btnDesc.setSingleClickListener {
            delegate.didSelectColumnDef(item.sortColumnDef, SortOrder.descending)
        }

        binding.tvSortAttribute.setSingleClickListener {
            toggleColumnSort()
        }
    }

    /**
     * Example: if this column is active and descending, a title tap asks for ascending; if it is
     * active with any other order, descending; if another column is active, ascending.
     */
    private fun toggleColumnSort() {
        // Relies on bind having run, which also rejects any key that is not a column.
        val columnId = (currentSortAttribute.key as SortKey.Column).column.columnId
        if (columnId == item.sortColumnDef.columnDef.id) {
            val order = if (currentSortAttribute.order == SortOrder.descending) {
                SortOrder.ascending
            } else {
                SortOrder.descending
            }

            delegate.didSelectColumnDef(item.sortColumnDef, order)
        } else {
            delegate.didSelectColumnDef(item.sortColumnDef, SortOrder.ascending)
        }
    }

    fun bind(item: SortViewItem, currentSortAttribute: SortAttribute) {
        this.item = item
        this.currentSortAttribute = currentSortAttribute

        binding.tvSortAttribute.text = item.sortColumnDef.columnDef.name

        val key = currentSortAttribute.key
        // Only column-based keys can be shown; any other key stops binding with an exception.
        if (key !is SortKey.Column) throw IllegalStateException()
        if (key.column.columnId == item.sortColumnDef.columnDef.id) {
            setSortOrder(currentSortAttribute.order)
        } else {
            setSortOrder(null)
        }

        binding.btnAsc.setVisible(item.orders.contains(SortOrder.ascending))
        binding.btnDesc.setVisible(item.orders.contains(SortOrder.descending))
    }

    private fun setSortOrder(order: SortOrder?) {
        val defaultTintColor = ContextCompat.getColor(itemView.context, android.R.color.black)
        val selectedTintColor = ContextCompat.getColor(itemView.context, R.color.colorControlHighlighted)
        // With null every part stays black; otherwise the title and only the arrow for that order
        // take the highlight colour.
        val textColor = if (order == null) defaultTintColor else selectedTintColor
        binding.tvSortAttribute.setTextColor(textColor)
        val descTitleColor = if (order == SortOrder.descending) selectedTintColor else defaultTintColor
        binding.btnDesc.setColorFilter(descTitleColor)
        val ascTitleColor = if (order == SortOrder.ascending) selectedTintColor else defaultTintColor
        binding.btnAsc.setColorFilter(ascTitleColor)
    }
}
