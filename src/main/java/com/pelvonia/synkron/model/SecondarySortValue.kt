/*
 * Serialises a secondary sort key and its reverse flag to JSON.
 */
package com.pelvonia.synkron.model

import com.pelvonia.synkron.model.value.Value
import org.json.JSONException
import org.json.JSONObject

data class SecondarySortValue(
    val value: Value?,
    val reverse: Boolean,
) {
    val jsonObject: JSONObject
        @Throws(JSONException::class)
        get() {
            val json = JSONObject()
            // A null value leaves the value key out entirely instead of writing a JSON null, while
            // reverse is always written.
            value?.let { json.put(FIELD_VALUE, it.jsonObject) }
            json.put(FIELD_REVERSE, reverse)
            return json
        }

    companion object {
        private const val FIELD_VALUE = "value"
        private const val FIELD_REVERSE = "reverse"
    }
}
