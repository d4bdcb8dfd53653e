/*
 * Imports the remote record given at construction into whichever RecordHolder it is invoked with.
 */
package com.pelvonia.synkron.model.collection

import com.pelvonia.synkron.model.RecordHolder
import com.pelvonia.synkron.model.record.RemoteRecord

private class RemoteRecordImporter(
    private val record: RemoteRecord
) : (RecordHolder) -> Unit {

    override fun invoke(holder: RecordHolder) {
        holder.importRemoteRecord(record)
    }

}
