/*
 * Renders one user row that the user can press. It uses the same three states and visibility rules
 * as the input holder, and the select icon shows a different drawable. One click listener is set
 * up when the holder is created and reports the item from the most recent bind to the Delegate.
 */
package com.pelvonia.hawking.fields.multipleUser

import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.ItemMultipleUserInputBinding
import com.pelvonia.hawking.util.retriever.UserAvatarRetriever
import com.pelvonia.hawking.util.setVisible
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.synkron.model.User
import com.pelvonia.synkron.model.Users

class MultipleUserViewViewHolder(
    private val delegate: MultipleUserViewAdapter.Delegate,
    private val users: Users,
    private val binding: ItemMultipleUserInputBinding
): RecyclerView.ViewHolder(binding.root) {

    /**
     * bind must run before any click, because reading this lateinit before it is set throws.
     */
    private lateinit var item: MutipleUserItem
    private var userAvatarRetriever: UserAvatarRetriever? = null

    init {
        // The listener reads the item field when a click happens, not when the holder is created.
        // A recycled holder therefore reports its current row.
        binding.ibSelectIcon.setSingleClickListener { delegate.onItemPressed(item) }
        binding.ibSelectIcon.setImageResource(R.drawable.array_view_field_interactive_icon)
    }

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
        // Only an editable last user row shows the pressable icon, so earlier user rows cannot be
        // pressed.
        binding.ibSelectIcon.setVisible(!readOnly && isLast)
        binding.ivAvatar.setVisible(true)
        binding.tvUsername.setVisible(true)
        binding.tvMore.setVisible(false)
        userAvatarRetriever?.dispose()
        userAvatarRetriever = UserAvatarRetriever(itemView.context, users, value.id) {
            binding.ivAvatar.setImageBitmap(it)
        }
        binding.tvUsername.text = value.name
    }

    private fun setEmpty(readOnly: Boolean) {
        // Empty and "more" rows show the icon whenever the row is editable, whatever its position.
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
