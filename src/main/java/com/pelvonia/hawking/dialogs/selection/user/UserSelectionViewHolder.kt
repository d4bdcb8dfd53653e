/*
 * Shows one selectable user row: the name, an avatar delivered through the UserAvatarRetriever
 * callback, and a checkbox and text colour that mark the selected state. Presses go to the
 * delegate with the row's adapter position. The user is rebound only when it differs from the last
 * one, so a change in selection alone does not request the avatar again.
 */
package com.pelvonia.hawking.dialogs.selection.user

import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.ItemSelectionUserBinding
import com.pelvonia.hawking.dialogs.selection.AbstractSelectionAdapter
import com.pelvonia.hawking.util.retriever.UserAvatarRetriever
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.synkron.model.User
import com.pelvonia.synkron.model.Users

class UserSelectionViewHolder(
    private val binding: ItemSelectionUserBinding,
    delegate: AbstractSelectionAdapter.Delegate
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Last bound user, which bind compares against to skip rebinding the same user.
     */
    private var value: User? = null
    private var userAvatarRetriever: UserAvatarRetriever? = null

    init {
        binding.root.setSingleClickListener { delegate.onItemPressed(adapterPosition) }
        binding.root.foreground = null
    }

    fun bind(value: User, users: Users, selected: Boolean) {
        if (this.value != value) {
            bindUser(value, users)
        }
        if (selected) {
            binding.tvUsername.setTextColor(ContextCompat.getColor(itemView.context, R.color.titleDescriptionColorSelected))
            binding.ivCheckbox.visibility = View.VISIBLE
        } else {
            binding.tvUsername.setTextColor(ContextCompat.getColor(itemView.context, android.R.color.black))
            binding.ivCheckbox.visibility = View.INVISIBLE
        }
        this.value = value
    }

    private fun bindUser(user: User, users: Users) {
        // The holder is recycled across users, so the retriever made for the earlier user is
        // disposed before a new one is created for this user.
        userAvatarRetriever?.dispose()
        userAvatarRetriever = UserAvatarRetriever(itemView.context, users, user.id) {
            binding.ivAvatar.setImageBitmap(it)
        }
        binding.tvUsername.text = user.name
    }

}
