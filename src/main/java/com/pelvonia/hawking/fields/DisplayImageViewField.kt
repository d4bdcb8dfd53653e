/*
 * Shows an image attachment taken from an evaluated `displayValue` property rather than from the
 * field's own stored value. `applyProperties` reads a collection id and a property and keeps them
 * as one pair. `getAttachmentValue` later evaluates that property and turns a map result into an
 * attachment tied to that collection.
 */
package com.pelvonia.hawking.fields

import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.fields.Field.Flag
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.Property
import com.pelvonia.hawking.model.property.propertyForKey
import com.pelvonia.hawking.model.property.stringPropertyForKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.value.AttachmentValue
import com.pelvonia.synkron.model.value.MutableValues
import org.json.JSONObject

class DisplayImageViewField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : ImageViewField(fieldDef, recordId, values, flag, scene, context) {

    /**
     * Reports the parent's class name, so this field is identified as an `ImageViewField`.
     */
    override fun getClassName() = "ImageViewField"

    /**
     * Holds the collection id and the property together; it is null unless both were configured.
     */
    private var displayValue: Pair<LocalId, Property>? = null

    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)

        val collectionId = properties.stringPropertyForKey(RecordSceneFieldPropertyKey.displayValueCollectionId)

        val property = properties.propertyForKey(RecordSceneFieldPropertyKey.displayValue)

        // Either key missing (for example, a display value without a collection id) leaves the
        // field with nothing to display.
        displayValue = if (collectionId != null && property != null) Pair(LocalId(collectionId), property) else null
    }

    override fun getAttachmentValue(): Pair<LocalId, AttachmentValue>? {
        val displayValue = displayValue ?: return null
        // Only a map result is used; a string, number or null result makes this method return
        // null.
        val value = evaluateProperty(displayValue.second) as? Map<*, *>
        // The map is wrapped in a `JSONObject` to build the attachment.
        val attachmentValue = value?.let { AttachmentValue(JSONObject(it))}
        return if (attachmentValue != null) Pair(displayValue.first, attachmentValue) else null
    }
}
