package com.pelvonia.hawking.dialogs.selection

import androidx.recyclerview.widget.RecyclerView

abstract class AbstractSelectionAdapter<Value, ViewHolder : RecyclerView.ViewHolder>(
    protected val delegate: Delegate,
    protected val readonly: Boolean
) : DefaultAdapter<Value, ViewHolder>() {

    /**
     * Read through getItems() on every access, not cached.
     */
    val data: List<Value>
        get() = getItems()

    /**
     * Matches data, since both read getItems().
     */
    override fun getItemCount(): Int {
        return getItems().size
    }

    interface Delegate {
        fun onItemPressed(position: Int)
    }
}
