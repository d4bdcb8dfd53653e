/*
 * Finds an existing record whose configured column equals the incoming value and updates it, or
 * inserts a new record when none is found. The column id is read from the operation definition at
 * construction. The search uses a collection view sorted by update time, newest first.
 */
package com.pelvonia.hawking.operations

import android.content.Context
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.CollectionContext
import com.pelvonia.hawking.model.OperationDef
import com.pelvonia.hawking.model.OperationPropertyKey
import com.pelvonia.hawking.model.property.columnIdValueForKey
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.QueryOperator
import com.pelvonia.synkron.model.collection.CollectionException
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.sortAttribute.SortAttribute
import com.pelvonia.synkron.model.sortAttribute.SortKey
import com.pelvonia.synkron.model.sortAttribute.SortOrder
import com.pelvonia.synkron.model.value.Values

internal class UpsertOperation(operationDef: OperationDef): AbstractValuesOperation(operationDef) {
    /**
     * The !! makes construction fail if the definition lacks this property.
     */
    private val columnId: LocalId =
        operationDef.properties.columnIdValueForKey(OperationPropertyKey.columnId)!!

    @Throws(CollectionException::class)
    override fun executeSyncWithFilteredValues(
        collectionContext: CollectionContext,
        record: Record?,
        values: Values,
        context: Context,
        notify: (String) -> Unit
    ): Record? {
        val collection = collectionContext.collection
        // Newest matching record without error or conflict, else the newest match
        val existing = values.valueForColumnId(columnId)?.let { value ->
            val searchValue = value.stringValue
            val query = Query(this.columnId, searchValue, QueryOperator.EQ)
            collection.view(SortAttribute(SortKey.UpdatedAt, SortOrder.descending), query).use {
                if (it.count() == 0) return@use null

                for (i in 0 until it.count()) {
                    val r = it.recordAt(i)
                    // Example: if the matches are ordered B (has an error) then A (clean), A is
                    // returned even though B is newer.
                    if (r.error == null && r.conflictedRecord == null) {
                        return@use r
                    }
                }
                // Every match has an error or a conflict, so the newest one is updated instead of
                // a new record being inserted.
                it.recordAt(0)
            }
        }

        // Null here means either the values lack the column or the view had no matches. Both cases
        // lead to an insert.
        return if (existing != null) {
            val r = collection.updateRecord(existing, values)
            val message = context.getString(R.string.updated_record)
            notify(message)
            r
        } else {
            val r = collection.insertRecord(values)
            val message = context.getString(R.string.inserted_record)
            notify(message)
            r
        }
    }
}
