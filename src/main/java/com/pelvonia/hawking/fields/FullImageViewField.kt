/*
 * Full-bleed read-only image field: the medium thumbnail fills the field edge to edge under the
 * overlapping label, and the content height is recomputed after layout to include clFieldInfo.
 */
package com.pelvonia.hawking.fields

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.fields.Field.Flag
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.ThumbnailSize
import com.pelvonia.synkron.model.value.MutableValues

class FullImageViewField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : AbstractImageViewField(fieldDef, recordId, values, flag, scene, context) {

    /**
     * The label is drawn over the image rather than beside it.
     */
    override val labelOverlapsValueView = true

    override fun thumbnailSize(): ThumbnailSize {
        return ThumbnailSize.medium
    }

    /**
     * Empty insets let the image reach every edge of the field.
     */
    override fun valueInsets(): EdgeInsets {
        return EdgeInsets()
    }

    override fun updateValueHeight() {
        // Deferred until after layout so clFieldInfo.height is measured; contentView gets
        // preferredValueHeight() plus that height, e.g. 300 + 56 = 356.
        clFieldInfo.post {
            // skip if scene is already detached
            if (scene.context == null) return@post
            contentView.updateLayoutParams<ConstraintLayout.LayoutParams> { height = preferredValueHeight() + clFieldInfo.height }
        }
    }

    override fun buttonTintColor(): Int {
        // Returns a color value, resolved from the color resource.
        return ContextCompat.getColor(scene.requireContext(), R.color.whiteOpacity40)
    }

    override fun fieldLayout(): Int {
        return R.layout.field_full_image_view
    }

}
