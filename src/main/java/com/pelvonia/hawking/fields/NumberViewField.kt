/*
 * Shows a number value as a read-only label, formatted by a NumberFormatter built from the field's
 * properties.
 */
package com.pelvonia.hawking.fields

import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.formatters.NumberFormatter
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey.Companion.toFormatterProperties
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value

import org.json.JSONException

class NumberViewField(fieldDef: RecordSceneFieldDef,
                      recordId: GlobalId?,
                      values: MutableValues,
                      flag: Field.Flag,
                      scene: FieldRecordScene,
                      context: SceneCollectionContext) : AbstractLabelViewField(fieldDef, recordId, values, flag, scene, context) {

    private lateinit var formatter:NumberFormatter

    /**
     * The superclass applies its properties first, then the formatter is built. textFromValue
     * depends on this having run, because reading the lateinit formatter earlier throws.
     */
    @Throws(JSONException::class)
    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)

        formatter = NumberFormatter(toFormatterProperties(properties))
    }

    /**
     * A null value, or a null result from the formatter, yields null text rather than an empty
     * string.
     */
    override fun textFromValue(value: Value?): String? = value?.let {
        formatter.formatValue(value)?.formattedValue
    }
}
