/*
 * Locks the holder's local record and stores it in a shared reference, which the caller reads
 * after the invocation.
 */
package com.pelvonia.synkron.model.collection

import com.pelvonia.synkron.model.RecordHolder
import com.pelvonia.synkron.model.record.LocalRecord
import kotlin.jvm.internal.Ref

private class LocalRecordLocker(
    private val localRecord: Ref.ObjectRef<LocalRecord>
) : (RecordHolder) -> Unit {

    override fun invoke(holder: RecordHolder) {
        localRecord.element = holder.lockLocalRecord()
    }

}
