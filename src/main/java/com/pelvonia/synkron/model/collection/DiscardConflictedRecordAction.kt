/*
 * Wraps RecordHolder.discardConflictedRecord as a reusable (RecordHolder, Record) function; the
 * Record argument is ignored.
 */
package com.pelvonia.synkron.model.collection

import com.pelvonia.synkron.model.RecordHolder
import com.pelvonia.synkron.model.record.Record

internal object DiscardConflictedRecordAction : (RecordHolder, Record) -> Unit {
    override fun invoke(holder: RecordHolder, record: Record) {
        holder.discardConflictedRecord()
    }
}
