/*
 * Inserts the filtered values as a new record in the context's collection and returns it; the
 * record argument is not used.
 */
package com.pelvonia.hawking.operations

import android.content.Context
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.CollectionContext
import com.pelvonia.hawking.model.OperationDef
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.Values

internal class InsertOperation(operationDef: OperationDef) : AbstractValuesOperation(operationDef) {
  override fun executeSyncWithFilteredValues(
    collectionContext: CollectionContext,
    record: Record?,
    values: Values,
    context: Context,
    notify: (message: String) -> Unit
  ): Record {
    val insertedRecord = collectionContext.collection.insertRecord(values)
    // Reached only after insertRecord succeeds; null values and filtering are handled by
    // AbstractValuesOperation.
    notify(context.getString(R.string.inserted_record))
    return insertedRecord
  }
}
