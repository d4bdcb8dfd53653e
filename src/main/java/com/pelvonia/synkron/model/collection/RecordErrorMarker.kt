/*
 * Unlocks the local record of any RecordHolder it is invoked with, attaching the record error
 * given at construction.
 */
package com.pelvonia.synkron.model.collection

import com.pelvonia.synkron.model.RecordHolder
import com.pelvonia.synkron.model.record.RecordError

private class RecordErrorMarker(
    private val recordError: RecordError
) : (RecordHolder) -> Unit {

    override fun invoke(holder: RecordHolder) {
        holder.unlockLocalRecordWithError(recordError)
    }

}
