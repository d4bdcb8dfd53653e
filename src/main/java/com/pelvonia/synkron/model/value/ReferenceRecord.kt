/*
 * Snapshot of a referenced record: its id plus the values kept for reference use, which jsonObject
 * writes and build reads back.
 */
package com.pelvonia.synkron.model.value

import com.pelvonia.synkron.exceptions.ParseException
import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.record.Record
import com.pelvonia.synkron.util.getGlobalId
import org.json.JSONException
import org.json.JSONObject

class ReferenceRecord(
    val id: GlobalId,
    val values: Values) {

    /**
     * Only the values that valuesInReferenceRecord keeps are copied, not the record's full value
     * set.
     */
    constructor(record:Record): this(
        id = record.id,
        values = record.values.valuesInReferenceRecord()
    )

    fun jsonObject() = JSONObject(mapOf(
        FIELD_ID to id.jsonValue,
        FIELD_VALUES to values.jsonObject
    ))

    companion object {
        private const val FIELD_ID = "id"
        private const val FIELD_VALUES = "values"

        fun build(
            jsonObject: JSONObject
        ): ReferenceRecord = try {
            ReferenceRecord(
                id = jsonObject.getGlobalId(FIELD_ID),
                values = Values(jsonObject.getJSONObject(FIELD_VALUES))
            )
        } catch (e: JSONException) {
            // Any missing or mistyped field surfaces as ParseException, with a fixed message when
            // the JSON error has none.
            throw ParseException(e.localizedMessage ?: "Parse exception")
        }
    }
}
