/*
 * Shows a list of user rows in a RecyclerView for an editable field. Each holder gets the shared
 * Users source, and each bind tells it whether its row is the last one.
 */
package com.pelvonia.hawking.fields.multipleUser

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.databinding.ItemMultipleUserInputBinding
import com.pelvonia.synkron.model.Users

class MultipleUserInputAdapter(private val users: Users): RecyclerView.Adapter<MultipleUserInputViewHolder>() {

    private val items = arrayListOf<MutipleUserItem>()

    /**
     * Replaces the whole list and redraws every row, so a row that used to be last is rebound with
     * isLast false.
     */
    fun setData(items: List<MutipleUserItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MultipleUserInputViewHolder(users,
        ItemMultipleUserInputBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    )

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: MultipleUserInputViewHolder, position: Int) {
        // isLast is true only at the final position; for example, with 3 items only position 2
        // gets true.
        holder.bind(items[position], position == itemCount - 1)
    }

}
