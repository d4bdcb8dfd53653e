/*
 * Shows a duration value as read-only text. It builds its DurationFormatter from the field
 * properties in applyProperties, and textFromValue then uses that formatter to turn a stored value
 * into display text.
 */
package com.pelvonia.hawking.fields

import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.formatters.DurationFormatter
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey.Companion.toFormatterProperties
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value

class DurationViewField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Field.Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : AbstractLabelViewField(fieldDef, recordId, values, flag, scene, context) {

    /**
     * Lateinit, so applyProperties must run before textFromValue is called.
     */
    private lateinit var formatter : DurationFormatter

    override fun applyProperties(properties : Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)
        formatter = DurationFormatter(toFormatterProperties(properties))
    }

    override fun textFromValue(value : Value?): String? {
        // A null value, or one the formatter cannot format, yields null text.
        if (value == null) return null

        return formatter.formatValue(value)?.formattedValue
    }
}
