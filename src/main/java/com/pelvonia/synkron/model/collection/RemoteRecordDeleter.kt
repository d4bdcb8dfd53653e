/*
 * Unlocks a RecordHolder's local record with the given remote record, making the same holder call
 * as RemoteRecordInserter.
 */
package com.pelvonia.synkron.model.collection

import com.pelvonia.synkron.model.RecordHolder
import com.pelvonia.synkron.model.record.RemoteRecord

private class RemoteRecordDeleter(
    private val record: RemoteRecord
) : (RecordHolder) -> Unit {

    override fun invoke(holder: RecordHolder) {
        holder.unlockLocalRecordWithRemoteRecord(record)
    }

}
