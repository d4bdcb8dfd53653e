/*
 * Updates the supplied record with values already filtered by the base class, then posts a
 * localized notice.
 */
package com.pelvonia.hawking.operations

import android.content.Context
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.CollectionContext
import com.pelvonia.hawking.model.OperationDef
import com.pelvonia.synkron.model.collection.CollectionException
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.Values

internal class UpdateOperation(operationDef: OperationDef) : AbstractValuesOperation(operationDef) {

    @Throws(OperationException::class, CollectionException::class)
    override fun executeSyncWithFilteredValues(
        collectionContext: CollectionContext,
        record: Record?,
        values: Values,
        context: Context,
        notify: (String) -> Unit
    ): Record? {
        // A null record cannot be updated, so this fails with INVALID_RECORD before the collection
        // is touched.
        record ?: throw OperationException(OperationException.Type.INVALID_RECORD, context)

        val r = collectionContext.collection.updateRecord(record, values)
        // The notice is sent only after updateRecord returns. If updateRecord throws, notify is
        // skipped.
        val message = context.getString(R.string.updated_record)
        notify(message)
        return r
    }
}
