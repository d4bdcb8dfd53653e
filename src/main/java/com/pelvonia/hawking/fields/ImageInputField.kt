/*
 * Standard image input field, which takes all behavior from AbstractImageInputField and only
 * supplies its layout and turns off subview clipping.
 */
package com.pelvonia.hawking.fields

import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.fields.Field.Flag
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues

class ImageInputField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : AbstractImageInputField(fieldDef, recordId, values, flag, scene, context) {

    /**
     * Subviews may draw outside the field's bounds instead of being clipped to it.
     */
    override val shouldClipSubviews = false

    override fun fieldLayout(): Int {
        return R.layout.field_image_input
    }

}
