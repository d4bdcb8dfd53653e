/*
 * Function object that makes a RecordHolder discard its record carrying an error.
 */
package com.pelvonia.synkron.model.collection

import com.pelvonia.synkron.model.RecordHolder

internal object DiscardRecordWithErrorAction : (RecordHolder) -> Unit {
    override fun invoke(holder: RecordHolder) {
        holder.discardRecordWithError()
    }
}
