/*
 * Unlocks the local record of any RecordHolder it is invoked with, applying the stored remote
 * record as a duplicate.
 */
package com.pelvonia.synkron.model.collection

import com.pelvonia.synkron.model.RecordHolder
import com.pelvonia.synkron.model.record.RemoteRecord

private class DuplicatedRemoteRecordInserter(
    private val record: RemoteRecord
) : (RecordHolder) -> Unit {

    override fun invoke(holder: RecordHolder) {
        holder.unlockLocalRecordWithDuplicatedRemoteRecord(record)
    }

}
