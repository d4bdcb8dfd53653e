/*
 * Renders color choices as list rows, where each item pairs a color value with its selected flag.
 * New rows receive the delegate and the readonly flag, and binding splits the pair into the
 * holder's two arguments.
 */
package com.pelvonia.hawking.dialogs.selection.color

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil

import com.pelvonia.hawking.databinding.ItemSelectionColorBinding
import com.pelvonia.hawking.dialogs.selection.AbstractSelectionAdapter
import com.pelvonia.hawking.model.property.ColorSelectionValue

class ColorSelectionAdapter(
    delegate: AbstractSelectionAdapter.Delegate,
    readonly: Boolean
) : AbstractSelectionAdapter<Pair<ColorSelectionValue, Boolean>, ColorSelectionViewHolder>(delegate, readonly) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorSelectionViewHolder = ColorSelectionViewHolder(
        ItemSelectionColorBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        ),
        delegate,
        readonly
    )

    override fun onBindViewHolder(holder: ColorSelectionViewHolder, position: Int) {
        holder.bind(items[position].first, items[position].second)
    }

    /**
     * List updates are diffed by color. A row whose flag flips still counts as the same item, and
     * the new flag is passed as the change payload.
     */
    override fun diffCallback(
        oldItems: List<Pair<ColorSelectionValue, Boolean>>,
        newItems: List<Pair<ColorSelectionValue, Boolean>>
    ): DiffUtil.Callback = ColorDiffCallback(oldItems, newItems)

}
