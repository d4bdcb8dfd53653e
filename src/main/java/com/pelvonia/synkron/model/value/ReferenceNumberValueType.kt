/*
 * Singleton type for references whose base type is NumberValueType; createValue builds a
 * ReferenceNumberValue that reads the column from a given record.
 */
package com.pelvonia.synkron.model.value

import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.record.Record

object ReferenceNumberValueType : ReferenceValueType() {
    override val baseValueType: ValueType get() = NumberValueType
    override fun createValue(
        collectionId: LocalId,
        columnId: LocalId,
        record: Record,
    ): ReferenceValue = ReferenceNumberValue(collectionId,columnId,record)
}
