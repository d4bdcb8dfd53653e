package com.pelvonia.hawking.dialogs.selection.color

import com.pelvonia.hawking.dialogs.selection.DefaultDiffCallback
import com.pelvonia.hawking.model.property.ColorSelectionValue

class ColorDiffCallback(
    oldItems: List<Pair<ColorSelectionValue, Boolean>>,
    newItems: List<Pair<ColorSelectionValue, Boolean>>
) : DefaultDiffCallback<Pair<ColorSelectionValue, Boolean>>(oldItems, newItems) {

    /**
     * Called by the DiffUtil to decide whether two objects represent the same item,
     * comparing the color values.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Identity is the color value alone, so a change in the checked flag counts as the same
        // row changing, not as a remove and insert.
        return oldList[oldItemPosition].first == newList[newItemPosition].first
    }

    /**
     * When the color matches, the payload is the new checked flag, so only the selection change is
     * passed on; null asks for a full rebind.
     */
    override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? {
        return if (oldList[oldItemPosition].first == newList[newItemPosition].first) newList[newItemPosition].second else null
    }
}
