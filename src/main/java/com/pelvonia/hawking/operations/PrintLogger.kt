/*
 * Writes a log row pointing at a given record into a separate collection configured through
 * operation properties. build reads the collection and column ids from those properties. log then
 * resolves that collection, builds a reference back to the record, and inserts a row holding the
 * current time, the reference and optionally the user. Finally it queues the log collection for
 * synchronization.
 */
package com.pelvonia.hawking.operations

import android.content.Context
import com.pelvonia.hawking.context.BundleCollectionContext
import com.pelvonia.hawking.model.OperationPropertyKey
import com.pelvonia.hawking.model.property.collectionIdValueForKey
import com.pelvonia.hawking.model.property.columnIdValueForKey
import com.pelvonia.synkron.model.ColumnDef
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.DateTimeValue
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.ReferenceValueType
import com.pelvonia.synkron.model.value.UserValue
import java.util.Date

internal class PrintLogger(
  private val collectionId: LocalId,
  private val timeColumnId: LocalId,
  private val referenceColumnId: LocalId,
  private val userColumnId: LocalId?
) {
  companion object {
    fun build(properties: Map<OperationPropertyKey, Any>): PrintLogger? {
      val collectionId = properties.collectionIdValueForKey(OperationPropertyKey.logCollectionId)
      val timeColumnId = properties.columnIdValueForKey(OperationPropertyKey.logTimeColumnId)
      val referenceColumnId = properties.columnIdValueForKey(OperationPropertyKey.logReferenceColumnId)
      // The collection, time column and reference column are required, so if any one is missing
      // build returns null and no logger exists; the user column may be absent.
      if (collectionId != null && timeColumnId != null && referenceColumnId != null) {
        return PrintLogger(collectionId, timeColumnId, referenceColumnId, properties.columnIdValueForKey(OperationPropertyKey.logUserColumnId))
      }
      return null
    }
  }

  fun log(collectionContext: BundleCollectionContext, record: Record, context: Context) {
    // Prepare log collection
    val logCollection = collectionContext.anotherCollectionById(collectionId)
    // This check and the next two all raise INVALID_LOG_COLLECTION and run before any write, so a
    // failure leaves the log collection unchanged.
    if (logCollection == null) {
      throw PrintOperationException(PrintOperationException.Type.INVALID_LOG_COLLECTION, context)
    }
    // Prepare reference value
    val referenceColumnDef = collectionContext.anotherCollectionDefById(collectionId)
      ?.columnDefById(referenceColumnId)
    if (referenceColumnDef == null) {
      throw PrintOperationException(PrintOperationException.Type.INVALID_LOG_COLLECTION, context)
    }
    val referenceScheme = referenceColumnDef.scheme
    // The column must reference another collection, and its scheme supplies the referenced column
    // id.
    if (referenceScheme !is ColumnDef.Scheme.Reference) {
      throw PrintOperationException(PrintOperationException.Type.INVALID_LOG_COLLECTION, context)
    }
    val valueType = referenceColumnDef.type
    // The reference is built from the current collection's id, the scheme's column id and the
    // record, which points the log row back at that record.
    val referenceValue = (valueType as ReferenceValueType).createValue(
      collectionContext.collection.id,
      referenceScheme.columnId, record
    )
    // Prepare log values
    val logValues = MutableValues().apply {
      setValue(DateTimeValue(Date()), timeColumnId)
      setValue(referenceValue, referenceColumnId)
      // Without a configured user column, the row carries only the time and the reference.
      userColumnId?.let {
        setValue(UserValue(collectionContext.user), it)
      }
    }
    // Synchronization is queued only after the insert returns.
    logCollection.insertRecord(logValues)
    // Trigger synchronization of the log collection
    collectionContext.applicationContext.synchronizerManager.enqueueCollectionToRelatedCollectionsSynchronizer(logCollection)
  }
}
