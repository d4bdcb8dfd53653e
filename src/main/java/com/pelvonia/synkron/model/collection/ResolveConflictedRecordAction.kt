/*
 * Binds oldRecord to a two-argument holder block, producing a one-argument function that callers
 * can invoke with just the holder.
 */
package com.pelvonia.synkron.model.collection

import com.pelvonia.synkron.model.RecordHolder
import com.pelvonia.synkron.model.record.LocalRecord
import com.pelvonia.synkron.model.record.Record

internal class ResolveConflictedRecordAction(
    private val block: (holder: RecordHolder, record: Record) -> Unit,
    private val oldRecord: LocalRecord
) : (RecordHolder) -> Unit {
    override fun invoke(holder: RecordHolder) {
        block(holder, oldRecord)
    }
}
