/*
 * Compares two lists of number/selected pairs for list updates. Two rows count as the same item
 * when their numbers are equal. For such rows the change payload is the new selected flag.
 */
package com.pelvonia.hawking.dialogs.selection.number

import com.pelvonia.hawking.dialogs.selection.DefaultDiffCallback
import com.pelvonia.hawking.model.property.NumberSelectionValue

class TextDiffCallback(
    oldItems: List<Pair<NumberSelectionValue, Boolean>>,
    newItems: List<Pair<NumberSelectionValue, Boolean>>
): DefaultDiffCallback<Pair<NumberSelectionValue, Boolean>>(oldItems, newItems) {
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldList[oldItemPosition].first == newList[newItemPosition].first
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int) = if (oldList[oldItemPosition].first == newList[newItemPosition].first) newList[newItemPosition].second else null
}
