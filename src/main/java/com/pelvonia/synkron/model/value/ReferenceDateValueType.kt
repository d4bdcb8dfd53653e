/*
 * Reference type whose base type is DateValueType; createValue builds a ReferenceDateValue from
 * the given collection id, column id and record.
 */
package com.pelvonia.synkron.model.value

import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.record.Record

/**
 * Reference value to date record type.
 */
object ReferenceDateValueType : ReferenceValueType() {

    override fun createValue(collectionId: LocalId, columnId: LocalId, record: Record): ReferenceValue {
        return ReferenceDateValue(collectionId, columnId, record)
    }

    override val baseValueType: ValueType
        get() = DateValueType
}
