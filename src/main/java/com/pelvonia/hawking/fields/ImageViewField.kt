/*
 * An image field that reuses the shared image-field behavior and only supplies its own layout, a
 * medium thumbnail size and a translucent white button tint.
 */
package com.pelvonia.hawking.fields

import androidx.core.content.ContextCompat
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.ThumbnailSize
import com.pelvonia.synkron.model.value.MutableValues

open class ImageViewField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Field.Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : AbstractImageViewField(fieldDef, recordId, values, flag, scene, context) {

    override fun fieldLayout(): Int = R.layout.field_image_view

    override fun thumbnailSize(): ThumbnailSize = ThumbnailSize.medium

    /**
     * requireContext fails if the scene has no context, so this is only usable while the scene is
     * attached.
     */
    override fun buttonTintColor(): Int = ContextCompat.getColor(scene.requireContext(), R.color.whiteOpacity40)

}
