/*
 * Binds one remote record; when invoked, it unlocks the holder's local record with it as a
 * conflicted remote record.
 */
package com.pelvonia.synkron.model.collection

import com.pelvonia.synkron.model.RecordHolder
import com.pelvonia.synkron.model.record.RemoteRecord

internal class UpdateConflictedRemoteRecordAction(private val record: RemoteRecord) : (RecordHolder) -> Unit {
    override fun invoke(holder: RecordHolder) {
        holder.unlockLocalRecordWithConflictedRemoteRecord(record)
    }
}
