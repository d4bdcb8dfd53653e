/*
 * Singleton type for references whose base type is StringValueType; createValue wraps a record's
 * column value in a ReferenceStringValue.
 */
package com.pelvonia.synkron.model.value

import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.record.Record

object ReferenceStringValueType : ReferenceValueType() {
    override val baseValueType: ValueType get() = StringValueType
    override fun createValue(
        collectionId: LocalId,
        columnId: LocalId,
        record: Record,
    ): ReferenceValue = ReferenceStringValue(collectionId,columnId,record)
}
