/*
 * Tells DiffUtil how rows of (value, selected) pairs relate: rows count as the same item when
 * their values are equal, whatever their selected flags.
 */
package com.pelvonia.hawking.dialogs.selection.text

import com.pelvonia.hawking.dialogs.selection.DefaultDiffCallback
import com.pelvonia.hawking.model.property.TextSelectionValue

class TextDiffCallback(
    oldItems: List<Pair<TextSelectionValue, Boolean>>,
    newItems: List<Pair<TextSelectionValue, Boolean>>
) : DefaultDiffCallback<Pair<TextSelectionValue, Boolean>>(oldItems, newItems) {

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Only the value is compared, so toggling selection keeps the row in place instead of
        // removing and inserting it.
        return oldList[oldItemPosition].first == newList[newItemPosition].first
    }

    /**
     * For matching values the payload is the new selected flag, for example true after a row is
     * checked.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        return if (oldList[oldItemPosition].first == newList[newItemPosition].first)
            newList[newItemPosition].second
        else
            null
    }
}
