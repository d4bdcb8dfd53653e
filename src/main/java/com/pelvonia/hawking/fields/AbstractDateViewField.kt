/*
 * A read-only date field that renders its value as label text through a formatter built by a
 * subclass. applyProperties converts the field properties into formatter properties, passes them
 * to the subclass factory and keeps the result. textFromValue then formats each value with that
 * formatter, so it must not run before applyProperties has assigned it.
 */
package com.pelvonia.hawking.fields

import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.formatters.Formatter
import com.pelvonia.hawking.model.FormatterPropertyKey
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value
import org.json.JSONException

abstract class AbstractDateViewField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?,
    values: MutableValues,
    flag: Field.Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : AbstractLabelViewField(fieldDef, recordId, values, flag, scene, context) {

    private lateinit var formatter: Formatter

    @Throws(JSONException::class)
    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)
        val formatterProperties = RecordSceneFieldPropertyKey.toFormatterProperties(properties)
        formatter = createFormatterWithProperties(formatterProperties)
    }

    abstract fun createFormatterWithProperties(properties: Map<FormatterPropertyKey, Any>): Formatter

    override fun textFromValue(value: Value?): String? {
        // A null value, or a formatter that returns no result, yields null text.
        return value?.let { formatter.formatValue(value)?.formattedValue }
    }
}
