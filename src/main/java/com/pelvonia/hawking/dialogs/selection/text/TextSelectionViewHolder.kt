/*
 * Row for one text choice. A click reports the holder's adapter position to the delegate, and
 * readonly rows lose the root's foreground drawable. Title and description font sizes are applied
 * once at creation from dimension resources. `bind` rewrites the text only for a new value, then
 * always applies the selected state and checkbox visibility.
 */
package com.pelvonia.hawking.dialogs.selection.text

import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.ItemSelectionTextBinding
import com.pelvonia.hawking.dialogs.selection.AbstractSelectionAdapter
import com.pelvonia.hawking.model.property.TextSelectionValue
import com.pelvonia.hawking.util.touch.setSingleClickListener

class TextSelectionViewHolder(
    private val binding: ItemSelectionTextBinding,
    delegate: AbstractSelectionAdapter.Delegate,
    readonly: Boolean
) : RecyclerView.ViewHolder(binding.root) {

    private var value: TextSelectionValue? = null

    init {
        itemView.setSingleClickListener {
            // The position is read at click time, so it matches the list as it stands after any
            // diff updates.
            delegate.onItemPressed(adapterPosition)
        }

        if (readonly) binding.root.setForeground(null)

        binding.vTitleDescription.updateLayout(
            null,
            itemView.resources.getDimension(R.dimen.dialog_title_description_view_title_font_size),
            itemView.resources.getDimension(R.dimen.dialog_title_description_view_description_font_size)
        )
    }

    fun bind(value: TextSelectionValue, selected: Boolean) {
        // Skipping the text update for an equal value keeps selection-only rebinds from resetting
        // the title and description.
        if (this.value != value) binding.vTitleDescription.set(value.value, value.description)

        binding.vTitleDescription.selected(selected)
        binding.ivCheckbox.visibility = if (selected) VISIBLE else INVISIBLE

        // Stored last so the next `bind` compares against the value now shown.
        this.value = value
    }
}
