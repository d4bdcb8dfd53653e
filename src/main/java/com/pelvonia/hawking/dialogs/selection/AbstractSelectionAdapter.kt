package com.pelvonia.hawking.dialogs.selection

import androidx.recyclerview.widget.RecyclerView

abstract class AbstractSelectionAdapter<Value, ViewHolder : RecyclerView.ViewHolder>(
    protected val delegate: Delegate,
    protected val readonly: Boolean
) : DefaultAdapter<Value, ViewHolder>() {

    /**
     * Read through items on every access, not cached.
     */
    val data: List<Value>
        get() = items

    /**
     * Matches data, since both read items.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    interface Delegate {
        fun onItemPressed(position: Int)
    }
}
