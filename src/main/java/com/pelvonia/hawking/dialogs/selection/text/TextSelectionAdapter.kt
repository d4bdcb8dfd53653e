/*
 * Adapter for text choice lists. Each holder gets a freshly inflated item binding plus the shared
 * delegate and readonly flag. Each row is bound from its (value, selected) pair, and
 * `TextDiffCallback` compares old and new item lists.
 */
package com.pelvonia.hawking.dialogs.selection.text

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import com.pelvonia.hawking.databinding.ItemSelectionTextBinding
import com.pelvonia.hawking.dialogs.selection.AbstractSelectionAdapter
import com.pelvonia.hawking.model.property.TextSelectionValue

class TextSelectionAdapter(
    delegate: AbstractSelectionAdapter.Delegate,
    readonly: Boolean
) : AbstractSelectionAdapter<Pair<TextSelectionValue, Boolean>, TextSelectionViewHolder>(
    delegate,
    readonly
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextSelectionViewHolder {
        // The view is not attached to the parent here, because RecyclerView adds item views
        // itself.
        val binding = ItemSelectionTextBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TextSelectionViewHolder(binding, delegate, readonly)
    }

    override fun onBindViewHolder(holder: TextSelectionViewHolder, position: Int) {
        items[position].also {
            holder.bind(it.first, it.second)
        }
    }

    /**
     * Payloads are ignored and the row is fully rebound. This stays cheap because the holder's
     * `bind` skips resetting text when the value is unchanged, so a selection-only change just
     * updates the check state.
     */
    override fun onBindViewHolder(holder: TextSelectionViewHolder, position: Int, payloads: MutableList<Any>) {
        items[position].also {
            holder.bind(it.first, it.second)
        }
    }

    override fun diffCallback(
        oldItems: List<Pair<TextSelectionValue, Boolean>>,
        newItems: List<Pair<TextSelectionValue, Boolean>>
    ): DiffUtil.Callback {
        // Called with the old and new item lists so the base adapter can diff them with
        // value-based identity.
        return TextDiffCallback(oldItems, newItems)
    }
}
