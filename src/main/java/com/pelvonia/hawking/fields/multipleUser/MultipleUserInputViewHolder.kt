/*
 * Draws one row of an editable multi-user field in one of three states: a "more" label, an empty
 * slot, or a user with avatar and name. Each state sets the visibility of all four views, so a
 * recycled holder keeps nothing from the row it showed before. The avatar comes in through the
 * UserAvatarRetriever callback and is drawn into ivAvatar.
 */
package com.pelvonia.hawking.fields.multipleUser

import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.databinding.ItemMultipleUserInputBinding
import com.pelvonia.hawking.util.retriever.UserAvatarRetriever
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.synkron.model.User
import com.pelvonia.synkron.model.Users

class MultipleUserInputViewHolder(private val users: Users, private val binding: ItemMultipleUserInputBinding)
    : RecyclerView.ViewHolder(binding.root) {

    private var item: MutipleUserItem? = null
    private var userAvatarRetriever: UserAvatarRetriever? = null

    /**
     * isMore is checked first, so an overflow item shows the "more" label even when it carries a
     * user.
     */
    fun bind(item: MutipleUserItem, isLast: Boolean) {
        this.item = item
        if (item.isMore) {
            setMore(item.readOnly)
        } else if (item.value == null) {
            setEmpty(item.readOnly)
        } else {
            setValue(item.value, item.readOnly, isLast)
        }
    }

    private fun setValue(value: User, readOnly: Boolean, isLast: Boolean) {
        // On a user row the select icon appears only when the row is both editable and last.
        // Read-only rows and earlier rows hide it.
        binding.ibSelectIcon.setVisible(!readOnly && isLast)
        binding.ivAvatar.setVisible(true)
        binding.tvUsername.setVisible(true)
        binding.tvMore.setVisible(false)
        // Kept in a field so the retriever stays referenced after this call. Each bind replaces
        // it, disposing the previous one.
        userAvatarRetriever?.dispose()
        userAvatarRetriever = UserAvatarRetriever(itemView.context, users, value.id) {
            // The callback writes into this holder's binding, so the bitmap lands in whatever row
            // the holder shows when the callback runs.
            binding.ivAvatar.setImageBitmap(it)
        }
        binding.tvUsername.text = value.name
    }

    private fun setEmpty(readOnly: Boolean) {
        // Unlike a user row, an empty slot shows the select icon whenever the row is editable,
        // whatever its position.
        binding.ibSelectIcon.setVisible(!readOnly)
        binding.tvMore.setVisible(false)
        binding.tvUsername.setVisible(false)
        binding.ivAvatar.setVisible(false)
    }

    private fun setMore(readOnly: Boolean) {
        binding.ibSelectIcon.setVisible(!readOnly)
        binding.tvMore.setVisible(true)
        binding.tvUsername.setVisible(false)
        binding.ivAvatar.setVisible(false)
    }

}
