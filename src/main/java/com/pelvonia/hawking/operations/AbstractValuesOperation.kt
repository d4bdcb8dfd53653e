/*
 * Gives value-based synchronous operations one entry point: executeSync rejects null values,
 * clears the values of dynamically hidden fields flagged omitValue when the operation context
 * lists field definitions, then calls the subclass hook executeSyncWithFilteredValues with the
 * result.
 */
package com.pelvonia.hawking.operations

import android.content.Context
import com.pelvonia.hawking.context.CollectionContext
import com.pelvonia.hawking.fields.Field
import com.pelvonia.hawking.model.OperationDef
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.synkron.model.collection.CollectionException
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Values

internal abstract class AbstractValuesOperation(operationDef: OperationDef) : SyncOperation(operationDef) {
  @Throws(OperationException::class, CollectionException::class)
  override fun executeSync(
    collectionContext: CollectionContext,
    record: Record?,
    values: Values?,
    context: Context,
    operationContext: OperationContext?,
    notify: (message: String) -> Unit
  ): Record? {
    // Checked first, so the hook always receives non-null values.
    if (values == null) {
      throw OperationException(OperationException.Type.INVALID_VALUES, context)
    }
    var filteredValues = values
    // With a null operation context or a null field list, the values pass through unchanged.
    if (operationContext?.fieldDefs != null) {
      val mutableValues = values.toMutableValues()
      // Filter values by omitting ones of dynamically hide fields && having omitValue
      operationContext.fieldDefs.forEach { (sceneFieldDef, fieldVisibility) ->
        if (fieldVisibility is Field.Visibility.DynamicallyHidden && fieldVisibility.omitValue) {
          sceneFieldDef.columnDef?.let {
            // The value is set to null rather than left out: a hidden column c1 with omitValue
            // true ends as null, while one with omitValue false keeps its value.
            mutableValues.setValue(null, it.id)
          }
        }
      }
      filteredValues = mutableValues
    }
    return executeSyncWithFilteredValues(collectionContext, record, filteredValues, context, notify)
  }

  @Throws(OperationException::class, CollectionException::class)
  abstract fun executeSyncWithFilteredValues(
    collectionContext: CollectionContext,
    record: Record?,
    values: Values,
    context: Context,
    notify: (message: String) -> Unit
  ): Record?
}
