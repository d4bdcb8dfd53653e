/*
 * Singleton type for references whose base type is UserValueType; createValue produces a
 * ReferenceUserValue for a record's column.
 */
package com.pelvonia.synkron.model.value

import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.record.Record

object ReferenceUserValueType : ReferenceValueType() {
    override val baseValueType: ValueType get() = UserValueType
    override fun createValue(
        collectionId: LocalId,
        columnId: LocalId,
        record: Record,
    ): ReferenceValue = ReferenceUserValue(collectionId,columnId,record)
}
