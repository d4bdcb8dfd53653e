/*
 * Stateless function object that unlocks a RecordHolder's local record when invoked.
 */
package com.pelvonia.synkron.model.collection

import com.pelvonia.synkron.model.RecordHolder

internal object UnlockLocalRecordAction : (RecordHolder) -> Unit {
    override fun invoke(holder: RecordHolder) {
        holder.unlockLocalRecord()
    }
}
