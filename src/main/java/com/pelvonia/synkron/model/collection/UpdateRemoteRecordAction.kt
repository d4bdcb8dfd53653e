/*
 * Binds a remote record; when invoked, it unlocks the holder's local record with it through
 * unlockLocalRecordWithRemoteRecord.
 */
package com.pelvonia.synkron.model.collection

import com.pelvonia.synkron.model.RecordHolder
import com.pelvonia.synkron.model.record.RemoteRecord

internal class UpdateRemoteRecordAction(private val record: RemoteRecord) : (RecordHolder) -> Unit {
    override fun invoke(holder: RecordHolder) {
        holder.unlockLocalRecordWithRemoteRecord(record)
    }
}
