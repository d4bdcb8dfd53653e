/*
 * Reference type whose base type is DateTimeValueType; createValue builds a ReferenceDateTimeValue
 * from the given collection id, column id and record.
 */
package com.pelvonia.synkron.model.value

import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.record.Record

/**
 * Reference value to date-time record type.
 */
object ReferenceDateTimeValueType : ReferenceValueType() {

    override fun createValue(collectionId: LocalId, columnId: LocalId, record: Record): ReferenceValue {
        return ReferenceDateTimeValue(collectionId, columnId, record)
    }

    override val baseValueType: ValueType
        get() = DateTimeValueType
}
