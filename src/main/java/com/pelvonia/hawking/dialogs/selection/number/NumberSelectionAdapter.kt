/*
 * Binds number choices to list rows. Each item pairs a NumberSelectionValue with its selected
 * flag. The adapter builds a NumberSelectionViewHolder per row and hands it the pair. It supplies
 * TextDiffCallback to compare an old list with a new one.
 */
package com.pelvonia.hawking.dialogs.selection.number

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pelvonia.hawking.databinding.ItemSelectionTextBinding
import com.pelvonia.hawking.dialogs.selection.AbstractSelectionAdapter
import com.pelvonia.hawking.model.property.NumberSelectionValue

class NumberSelectionAdapter
    (
    delegate: AbstractSelectionAdapter.Delegate,
    readonly: Boolean
): AbstractSelectionAdapter<Pair<NumberSelectionValue, Boolean>, NumberSelectionViewHolder>(delegate, readonly) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = NumberSelectionViewHolder(
        ItemSelectionTextBinding.inflate(LayoutInflater.from(parent.context), parent, false),
        delegate,
        readonly
    )

    override fun onBindViewHolder(holder: NumberSelectionViewHolder, position: Int) {
        holder.bind(items[position].first, items[position].second)
    }

    // The payload overload does not read the payloads and rebinds from the current item instead.
    // The holder's own value check still skips the text reset when only the selected flag differs.
    override fun onBindViewHolder(holder: NumberSelectionViewHolder, position: Int, payloads: MutableList<Any>) {
        holder.bind(items[position].first, items[position].second)
    }

    override fun diffCallback(oldItems: List<Pair<NumberSelectionValue, Boolean>>, newItems: List<Pair<NumberSelectionValue, Boolean>>) = TextDiffCallback(oldItems, newItems)
}
