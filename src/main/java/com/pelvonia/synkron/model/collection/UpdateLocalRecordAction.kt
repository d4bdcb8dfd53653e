/*
 * Binds a new LocalRecord; when invoked, it applies that record to the holder through
 * updateLocalRecord.
 */
package com.pelvonia.synkron.model.collection

import com.pelvonia.synkron.model.RecordHolder
import com.pelvonia.synkron.model.record.LocalRecord

internal class UpdateLocalRecordAction(private val newRecord: LocalRecord) : (RecordHolder) -> Unit {
    override fun invoke(holder: RecordHolder) {
        holder.updateLocalRecord(newRecord)
    }
}
