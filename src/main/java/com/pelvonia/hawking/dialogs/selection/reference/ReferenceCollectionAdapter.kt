/*
 * Keeps no rows of its own: the row count, each record, paging and value formatting all come from
 * CollectionDelegate. The delegate therefore has to notify this adapter whenever its records
 * change, or the list shows stale rows.
 */
package com.pelvonia.hawking.dialogs.selection.reference

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelvonia.hawking.databinding.ItemSelectionReferenceBinding
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.Value

/**
 * Lists the records the delegate gives, showing the value of columnId and marking the selected
 * record.
 */
class ReferenceCollectionAdapter(
    private val columnId: LocalId,
    private val selectedRecordId: GlobalId?,
    private val delegate: CollectionDelegate
) : RecyclerView.Adapter<ReferenceCollectionRecordViewHolder>() {

    /**
     * Each view holder gets the delegate as well as the binding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReferenceCollectionRecordViewHolder =
        ReferenceCollectionRecordViewHolder(
            ItemSelectionReferenceBinding.inflate(LayoutInflater.from(parent.context), parent, false),
            delegate
        )

    override fun onBindViewHolder(holder: ReferenceCollectionRecordViewHolder, position: Int) {
        val record = delegate.recordAt(position)
        holder.bind(record, selectedRecordId, columnId)
        // Runs after each bind, so scrolling near the end loads more records.
        delegate.fetchNextRecordsIfNeeded(record)
    }

    /**
     * Read live from the delegate each time, so the count and recordAt always describe the same
     * source.
     */
    override fun getItemCount(): Int = delegate.count()

    /**
     * recordAt has to answer for every position below count.
     */
    interface CollectionDelegate {
        fun count(): Int
        fun recordAt(position: Int): Record
        fun fetchNextRecordsIfNeeded(record: Record)
        fun recordSelected(record: Record)
        fun formatValue(value: Value?): String?
    }
}
