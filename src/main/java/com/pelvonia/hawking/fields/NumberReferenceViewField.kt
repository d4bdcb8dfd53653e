/*
 * Displays, without editing, a numeric value referenced from another record, formatting it with a
 * NumberFormatter built in applyProperties, which must run before any text is requested.
 */
package com.pelvonia.hawking.fields

import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.fields.Field.Flag
import com.pelvonia.hawking.formatters.NumberFormatter
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.NumberValue
import com.pelvonia.synkron.model.value.ReferenceNumberValue
import com.pelvonia.synkron.model.value.Value
import org.json.JSONException

class NumberReferenceViewField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?, values: MutableValues, flag: Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : AbstractReferenceViewField(fieldDef, recordId, values, flag, scene, context) {

    private lateinit var formatter: NumberFormatter

    @Throws(JSONException::class)
    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)

        // The formatter options are taken from the field's own properties.
        formatter = NumberFormatter(RecordSceneFieldPropertyKey.toFormatterProperties(properties))
    }

    /**
     * A referred value that is not a NumberValue, or that the formatter returns null for, shows as
     * a single space rather than null; values that are not reference numbers give null.
     */
    override fun textFromValue(value: Value?): String? {
        return when (value) {
            is ReferenceNumberValue -> {
                ((value.value as? NumberValue)?.let { formatter.formatValue(it)?.formattedValue }) ?: " "
            }
            else -> null
        }
    }
}
