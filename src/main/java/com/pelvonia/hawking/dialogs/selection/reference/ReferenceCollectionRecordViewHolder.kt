/*
 * Shows one record as a row in a reference selection list. `bind` stores the record and puts the
 * delegate-formatted value of the given column into the title. It also highlights the row when the
 * record's id matches the selected id. A click hands the most recently bound record back to the
 * delegate, so `bind` must run before the row can be tapped.
 */
package com.pelvonia.hawking.dialogs.selection.reference

import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.R
import com.pelvonia.hawking.databinding.ItemSelectionReferenceBinding
import com.pelvonia.hawking.util.touch.setSingleClickListener
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.record.Record

class ReferenceCollectionRecordViewHolder(
    private val binding: ItemSelectionReferenceBinding,
    private val delegate: ReferenceCollectionAdapter.CollectionDelegate
) : RecyclerView.ViewHolder(binding.root) {

    /**
     * Set only by `bind`; a click before the first `bind` would throw because the lateinit field
     * is still uninitialized.
     */
    private lateinit var record: Record

    init {
        itemView.setSingleClickListener {
            delegate.recordSelected(record)
        }
    }

    fun bind(
        record: Record,
        selectedRecordId: GlobalId?,
        columnId: LocalId
    ) {
        this.record = record
        val value = delegate.formatValue(record.values.valueForColumnId(columnId))
        binding.tvTitle.setText(value)

        // Both branches set the color and the checkbox, because a recycled holder otherwise keeps
        // the look of the record it showed before.
        if (record.id == selectedRecordId) {
            binding.tvTitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.titleDescriptionColorSelected))
            binding.ivCheckbox.setVisibility(VISIBLE)
        } else {
            binding.tvTitle.setTextColor(ContextCompat.getColor(itemView.context, android.R.color.black))
            binding.ivCheckbox.setVisibility(INVISIBLE)
        }
    }
}
