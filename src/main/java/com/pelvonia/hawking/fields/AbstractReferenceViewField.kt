/*
 * A read-only field that shows a referenced record through its label base class. When the event
 * property names a custom scene event, the field shows an interactive icon, and opening its value
 * invokes that event's action with the referenced collection and record ids. Without that property
 * the field only displays.
 */
package com.pelvonia.hawking.fields

import android.graphics.BitmapFactory
import com.pelvonia.hawking.R
import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.model.EventName
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.SceneEventDef
import com.pelvonia.hawking.model.property.stringPropertyForKey
import com.pelvonia.hawking.scenes.Scene
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.ReferenceValue
import com.pelvonia.synkron.model.value.Value

open class AbstractReferenceViewField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Field.Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : AbstractLabelViewField(fieldDef, recordId, values, flag, scene, context) {
    /**
     * Stays null when no event property is set; then no icon is shown and openValue does nothing.
     */
    private var eventDef: SceneEventDef? = null

    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)

        // The property text is looked up as a custom event name in the scene definition.
        properties.stringPropertyForKey(RecordSceneFieldPropertyKey.event)?.let {
            eventDef =
                scene.sceneDef.eventDefForName(
                    EventName.Custom(
                        it
                    )
                )
        }
    }

    override fun interactiveIconImage() = eventDef?.let {
        BitmapFactory.decodeResource(
            scene.resources, R.drawable.reference_view_field_interactive_icon
        )
    }

    /**
     * Values that are not references are ignored.
     */
    override fun openValue(value: Value) {
        val referenceValue = value as? ReferenceValue ?: return
        eventDef?.let {
            scene.invokeAction(
                it.actionDef,
                Scene.ActionRecord.build(referenceValue.collectionId, referenceValue.recordId)
            )
        }
    }
}
