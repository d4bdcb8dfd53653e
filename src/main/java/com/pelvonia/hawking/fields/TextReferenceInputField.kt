/*
 * Reference input whose stored value is a string. A chosen record becomes a ReferenceStringValue,
 * and a stored value becomes an equality query on the reference column for looking up the matching
 * record.
 */
package com.pelvonia.hawking.fields

import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.QueryOperator
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.ReferenceStringValue
import com.pelvonia.synkron.model.value.ReferenceValue

class TextReferenceInputField(fieldDef: RecordSceneFieldDef, recordId: GlobalId?, values: MutableValues, flag: Field.Flag, scene: FieldRecordScene, context: SceneCollectionContext) :
        AbstractReferenceInputField(fieldDef, recordId, values, flag, scene, context) {

    override fun referenceValueFromCollectionId(collectionId: LocalId, columnId: LocalId, record: Record): ReferenceValue = ReferenceStringValue(collectionId, columnId, record)

    /**
     * Only a String produces a query: "abc" gives columnId EQ "abc". Null or any other type hits
     * the early return inside the argument list and yields null; collectionId is not used.
     */
    override fun queryForValue(value: Any?, collectionId: LocalId, columnId: LocalId): Query? {
        return Query(
                columnId = columnId,
                value = value as? String ?: return null,
                operator = QueryOperator.EQ)
    }
}
