/*
 * Full-bleed image input field: the value fills the whole field with the label laid over it, with
 * no insets, white buttons and a transparent remove button background.
 */
package com.pelvonia.hawking.fields

import android.graphics.Color
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.fields.Field.Flag
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues

class FullImageInputField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : AbstractImageInputField(fieldDef, recordId, values, flag, scene, context) {

    override val labelOverlapsValueView = true

    override fun valueInsets(): EdgeInsets {
        return EdgeInsets()
    }

    override fun updateValueHeight() {
        // Posted so clFieldInfo's height is measured first; contentView then spans the preferred
        // value height plus that height, e.g. 400 + 48 gives 448.
        clFieldInfo.post {
            // skip if scene is already detached
            if (scene.context == null) return@post
            contentView.updateLayoutParams<ConstraintLayout.LayoutParams> { height = preferredValueHeight() + clFieldInfo.height }
        }
    }

    override fun buttonTintColor(): Int {
        // Returns a color resource id, unlike FullImageViewField, which returns a resolved color
        // value.
        return android.R.color.white
    }

    override fun fieldLayout(): Int {
        return R.layout.field_full_image_input
    }

    override fun removeButtonBackgroundColor(): Int {
        return Color.TRANSPARENT
    }

}
