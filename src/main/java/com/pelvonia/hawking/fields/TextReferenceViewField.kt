/*
 * Returns the text a reference view shows: null for any value that is not a ReferenceStringValue,
 * otherwise the text of the wrapped StringValue.
 */
package com.pelvonia.hawking.fields

import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.ReferenceStringValue
import com.pelvonia.synkron.model.value.StringValue
import com.pelvonia.synkron.model.value.Value

class TextReferenceViewField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Field.Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : AbstractReferenceViewField(fieldDef, recordId, values, flag, scene, context) {
    override fun textFromValue(value: Value?): String? {
        return if (value !is ReferenceStringValue) {
            null
        } else {
            (value.value as StringValue?)?.value ?: " "
        }
    }
}
