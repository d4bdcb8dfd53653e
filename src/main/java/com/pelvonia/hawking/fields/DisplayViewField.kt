/*
 * Wraps a label field so that it shows the evaluated `displayValue` property instead of the value
 * it is given. `applyProperties` must run first, because it sets the property that every later
 * read evaluates. Both `applyValue` and `copyableTextValue` evaluate the property again on each
 * call, so the label and the copied text come from the same evaluation rules.
 */
package com.pelvonia.hawking.fields

import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.fields.Field.Flag
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.property.Property
import com.pelvonia.hawking.model.property.propertyForKey
import com.pelvonia.hawking.model.property.StaticProperty
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.StringValue
import com.pelvonia.synkron.model.value.Value
import org.json.JSONObject

/**
 * View field to display raw values from the collection record using a `displayValue`
 * property.
 *
 * The value specified in the `displayValue` property is used as the value of a [LabelViewField]
 */
class DisplayViewField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : LabelViewField(fieldDef, recordId, values, flag, scene, context) {

    /**
     * Set only in `applyProperties`; reading it earlier throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var displayValue: Property

    /**
     * A string result becomes a `StringValue` and a map becomes a JSON-built value; any other
     * type, such as a number or null, yields null.
     */
    private fun getDisplayedValue(): Value? {
        val value = evaluateProperty(displayValue)
        return when (value) {
            is String -> {
                StringValue(value)
            }
            is Map<*, *> -> {
                Value.value(JSONObject(value))
            }
            else -> {
                null
            }
        }
    }

    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)

        val property = properties.propertyForKey(RecordSceneFieldPropertyKey.displayValue)
        // Without a configured display value, the field evaluates a static empty string.
        displayValue = property ?: StaticProperty("")
    }

    override fun applyValue(value: Value?, reset: Boolean) {
        // The incoming value is ignored; only the `reset` flag passes through to the label.
        super.applyValue(getDisplayedValue(), reset)
    }

    override val copyableTextValue: String? get() {
        // Copies the evaluated display value, not the value the label was last given.
        return textFromValue(getDisplayedValue())
    }
}
