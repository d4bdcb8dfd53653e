package com.pelvonia.hawking.dialogs.selection

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * Adapter over a list of items that is replaced as a whole; the rows are updated through the diff
 * that diffCallback gives between the old and the new list.
 */
abstract class DefaultAdapter<Value, ViewHolder : RecyclerView.ViewHolder> : RecyclerView.Adapter<ViewHolder>() {

    var items: List<Value> = emptyList()
        private set

    abstract fun diffCallback(oldItems: List<Value>, newItems: List<Value>): DiffUtil.Callback

    fun update(newItems: List<Value>) {
        val diff = DiffUtil.calculateDiff(diffCallback(items, newItems))
        items = newItems
        diff.dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int = items.size
}
