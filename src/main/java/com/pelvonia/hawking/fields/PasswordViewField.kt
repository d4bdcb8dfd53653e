/*
 * Shows a password value as a read-only label, using text produced by a PasswordFormatter built
 * from the field's properties rather than the raw string.
 */
package com.pelvonia.hawking.fields

import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.formatters.PasswordFormatter
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey.Companion.toFormatterProperties
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.Value

import org.json.JSONException

class PasswordViewField(fieldDef: RecordSceneFieldDef,
                        recordId: GlobalId?,
                        values: MutableValues,
                        flag: Field.Flag,
                        scene: FieldRecordScene,
                        context: SceneCollectionContext) : AbstractLabelViewField(fieldDef, recordId, values, flag, scene, context) {

    private lateinit var formatter:PasswordFormatter

    /**
     * The base class applies its properties before the formatter is created. The lateinit
     * formatter must exist before textFromValue is called, or that call throws.
     */
    @Throws(JSONException::class)
    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)

        formatter = PasswordFormatter(toFormatterProperties(properties))
    }

    /**
     * Returns null for a null value, and passes null on when the formatter gives no result.
     */
    override fun textFromValue(value: Value?): String? = value?.let {
        formatter.formatValue(value)?.formattedValue
    }
}
