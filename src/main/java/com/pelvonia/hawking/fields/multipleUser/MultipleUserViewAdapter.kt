/*
 * Shows a list of user rows in a RecyclerView for a field that reacts to the select icon. Presses
 * are passed to the Delegate, and the holders get the shared Users source and a last-row flag.
 */
package com.pelvonia.hawking.fields.multipleUser

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.databinding.ItemMultipleUserInputBinding
import com.pelvonia.synkron.model.Users

class MultipleUserViewAdapter(
    private val delegate: Delegate,
    private val users: Users
): RecyclerView.Adapter<MultipleUserViewViewHolder>() {

    /**
     * Implemented by the screen that hosts the list. It is given the item whose select icon was
     * pressed.
     */
    interface Delegate {
        fun onItemPressed(item: MutipleUserItem)
    }

    private val items = arrayListOf<MutipleUserItem>()

    fun setData(items: List<MutipleUserItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MultipleUserViewViewHolder(delegate, users,
        ItemMultipleUserInputBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    )

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: MultipleUserViewViewHolder, position: Int) {
        // The last row is the one at position itemCount - 1, so with a single item that item
        // counts as last.
        holder.bind(items[position], position == itemCount - 1)
    }

}
