/*
 * Displays a stored value as read-only currency text, formatted by a CurrencyFormatter that
 * applyProperties builds from the field's properties.
 */
package com.pelvonia.hawking.fields

import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.formatters.CurrencyFormatter
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value
import org.json.JSONException

class CurrencyViewField(fieldDef: RecordSceneFieldDef, recordId: GlobalId?, values: MutableValues, flag: Field.Flag,
                        scene: FieldRecordScene, context: SceneCollectionContext) : AbstractLabelViewField(fieldDef, recordId, values, flag, scene, context) {

    private lateinit var formatter: CurrencyFormatter

    @Throws(JSONException::class)
    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)
        // The formatter is created here rather than at construction, so textFromValue must not
        // receive a non-null value before properties are applied.
        this.formatter = CurrencyFormatter(RecordSceneFieldPropertyKey.toFormatterProperties(properties))
    }

    override fun textFromValue(value: Value?): String? {
        // The result is null when there is no value or when the formatter gives no result.
        return value?.let {
            formatter.formatValue(it)?.formattedValue
        }
    }
}
