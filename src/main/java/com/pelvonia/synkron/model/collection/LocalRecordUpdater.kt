/*
 * Replaces the local record of any RecordHolder it is invoked with by the record supplied at
 * construction.
 */
package com.pelvonia.synkron.model.collection

import com.pelvonia.synkron.model.RecordHolder
import com.pelvonia.synkron.model.record.LocalRecord

private class LocalRecordUpdater(
    private val newRecord: LocalRecord
) : (RecordHolder) -> Unit {

    override fun invoke(holder: RecordHolder) {
        holder.updateLocalRecord(newRecord)
    }

}
