/*
 * Singleton type for references whose base type is TimeValueType; createValue builds a
 * ReferenceTimeValue from a record and a column.
 */
package com.pelvonia.synkron.model.value

import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.record.Record

object ReferenceTimeValueType : ReferenceValueType() {
    override val baseValueType: ValueType get() = TimeValueType
    override fun createValue(
        collectionId: LocalId,
        columnId: LocalId,
        record: Record,
    ): ReferenceValue = ReferenceTimeValue(collectionId,columnId,record)
}
