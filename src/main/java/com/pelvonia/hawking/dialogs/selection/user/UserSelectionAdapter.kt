/*
 * Binds the dialog's (user, selected) pairs to list rows. Each row holder is inflated from the
 * user item layout and given the shared delegate for presses, binding hands it the user, the Users
 * lookup and the selected flag, and list changes are diffed through UsersDiffCallback.
 */
package com.pelvonia.hawking.dialogs.selection.user

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.databinding.ItemSelectionUserBinding
import com.pelvonia.hawking.dialogs.selection.AbstractSelectionAdapter
import com.pelvonia.synkron.model.User
import com.pelvonia.synkron.model.Users

class UserSelectionAdapter(
    private val users: Users,
    delegate: AbstractSelectionAdapter.Delegate,
    readonly: Boolean
) : AbstractSelectionAdapter<Pair<User, Boolean>, UserSelectionViewHolder>(delegate, readonly) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserSelectionViewHolder =
        ItemSelectionUserBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            .let { UserSelectionViewHolder(it, delegate) }

    override fun onBindViewHolder(holder: UserSelectionViewHolder, position: Int) {
        // The pair's first value is the user and its second tells whether that user is currently
        // in the selection.
        holder.bind(items[position].first, users, items[position].second)
    }

    override fun diffCallback(
        oldItems: List<Pair<User, Boolean>>,
        newItems: List<Pair<User, Boolean>>
    ): DiffUtil.Callback =
        UsersDiffCallback(oldItems, newItems)

}
