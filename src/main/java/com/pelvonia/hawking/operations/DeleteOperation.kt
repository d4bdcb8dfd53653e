/*
 * Deletes the given record from the context's collection, ignoring values and operation context,
 * and reports the outcome through notify.
 */
package com.pelvonia.hawking.operations

import android.content.Context
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.CollectionContext
import com.pelvonia.hawking.model.OperationDef
import com.pelvonia.synkron.model.collection.CollectionException
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.Values

internal class DeleteOperation(operationDef: OperationDef) : SyncOperation(operationDef) {
  @Throws(OperationException::class, CollectionException::class)
  override fun executeSync(
    collectionContext: CollectionContext,
    record: Record?,
    values: Values?,
    context: Context,
    operationContext: OperationContext?,
    notify: (message: String) -> Unit
  ): Record? {
    // A null record fails with INVALID_RECORD before anything is deleted.
    if (record == null) {
      throw OperationException(OperationException.Type.INVALID_RECORD, context)
    }
    val removedRecord = collectionContext.collection.deleteRecord(record)
    // notify runs only after deleteRecord returns, so a thrown CollectionException skips the
    // message.
    notify(context.getString(R.string.deleted_record))
    return removedRecord
  }
}
