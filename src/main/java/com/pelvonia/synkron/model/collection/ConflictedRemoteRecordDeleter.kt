/*
 * Ends a record holder's lock by applying a remote record that came back from a conflicting
 * change.
 */
package com.pelvonia.synkron.model.collection

import com.pelvonia.synkron.model.RecordHolder
import com.pelvonia.synkron.model.record.RemoteRecord

internal class ConflictedRemoteRecordDeleter(
    private val record: RemoteRecord
) : (RecordHolder) -> Unit {

    override fun invoke(recordHolder: RecordHolder) {
        // A deleted remote record takes the plain remote-record unlock path and is not recorded as
        // a conflict.
        if (record.deleted) {
            recordHolder.unlockLocalRecordWithRemoteRecord(record)
        } else {
            recordHolder.unlockLocalRecordWithConflictedRemoteRecord(record)
        }
    }

}
