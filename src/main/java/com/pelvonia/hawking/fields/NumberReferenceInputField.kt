/*
 * Picks and shows a numeric value held in another collection's record: a chosen record becomes a
 * ReferenceNumberValue, and the referred value is rendered through a NumberFormatter configured
 * from the field's properties. applyProperties must run before any text is produced, since every
 * rendering path uses the lateinit formatter.
 */
package com.pelvonia.hawking.fields

import com.pelvonia.hawking.context.SceneCollectionContext
import com.pelvonia.hawking.fields.Field.Flag
import com.pelvonia.hawking.formatters.NumberFormatter
import com.pelvonia.hawking.model.RecordSceneFieldDef
import com.pelvonia.hawking.model.RecordSceneFieldPropertyKey
import com.pelvonia.hawking.scenes.record.FieldRecordScene
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.Query
import com.pelvonia.synkron.model.QueryOperator
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.model.value.MutableValues
import com.pelvonia.synkron.model.value.ReferenceNumberValue
import com.pelvonia.synkron.model.value.ReferenceValue
import com.pelvonia.synkron.model.value.Value
import org.json.JSONException

class NumberReferenceInputField(
    fieldDef: RecordSceneFieldDef,
    recordId: GlobalId?, values: MutableValues, flag: Flag,
    scene: FieldRecordScene,
    context: SceneCollectionContext
) : AbstractReferenceInputField(fieldDef, recordId, values, flag, scene, context) {

    private lateinit var formatter: NumberFormatter

    @Throws(JSONException::class)
    override fun applyProperties(properties: Map<RecordSceneFieldPropertyKey, Any>) {
        super.applyProperties(properties)

        // The formatter options come from the same field properties, converted by
        // RecordSceneFieldPropertyKey.
        formatter = NumberFormatter(RecordSceneFieldPropertyKey.toFormatterProperties(properties))
    }

    /**
     * Only reference-number values render, through textFromReferredValue on the value they refer
     * to; any other value, null included, gives null text.
     */
    override fun textFromValue(value: Value?): String? {
        return when (value) {
            is ReferenceNumberValue -> textFromReferredValue(value.value)
            else -> null
        }
    }

    override fun referenceValueFromCollectionId(
        collectionId: LocalId,
        columnId: LocalId,
        record: Record
    ): ReferenceValue {
        return ReferenceNumberValue(collectionId, columnId, record)
    }

    /**
     * A null referred value, or a formatter result of null, gives null text.
     */
    override fun textFromReferredValue(value: Value?): String? {
        val formattedValue = value?.let {
            formatter.formatValue(it)
        }

        return formattedValue?.formattedValue
    }

    /**
     * Builds an equality query on the referenced column; numbers are matched by their toString
     * text, so Int 5 gives "5" but Double 5.0 gives "5.0", and other value types give no query.
     */
    override fun queryForValue(value: Any?, collectionId: LocalId, columnId: LocalId): Query? {
        return when (value) {
            is Number -> Query(columnId, value.toString(), QueryOperator.EQ)
            is String -> Query(columnId, value, QueryOperator.EQ)
            else -> null
        }
    }
}
