/*
 * Adapts the dialog's merged sort items to a RecyclerView, giving each holder the same current
 * sort attribute and passing the dialog's delegate into every holder it creates.
 */
package com.pelvonia.hawking.dialogs.sortDialog

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.databinding.ItemSortCellBinding
import com.pelvonia.hawking.model.CollectionSceneSortColumnDef
import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import com.pelvonia.synkron.model.sortAttribute.SortOrder

class SortItemsAdapter(private val delegate: Delegate) : RecyclerView.Adapter<SortItemViewHolder>() {
    interface Delegate {
        fun didSelectColumnDef(columnDef: CollectionSceneSortColumnDef, sortOrder: SortOrder)
    }

    private var items: List<SortViewItem> = emptyList()
    private lateinit var currentSortAttribute: SortAttribute

    /**
     * Replaces the list and the attribute and redraws every row, since each row's highlight
     * depends on the attribute.
     */
    fun bind(items: List<SortViewItem>, currentSortAttribute: SortAttribute) {
        this.items = items
        this.currentSortAttribute = currentSortAttribute
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SortItemViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val binding = ItemSortCellBinding.inflate(layoutInflater, parent, false)
        return SortItemViewHolder(binding, delegate)
    }

    /**
     * Zero until bind runs, so onBindViewHolder never reads the lateinit attribute before it is
     * set.
     */
    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: SortItemViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item, currentSortAttribute)
    }
}
