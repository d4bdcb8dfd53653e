/*
 * Builds the parameters for an "updateRecord" call from a record's global id, its update time, its
 * values and a hash, all fixed at construction. Reply parsing is not overridden here, so it comes
 * from RecordRequest.
 */
package com.pelvonia.synkron.client.request

import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.Values
import com.pelvonia.synkron.util.getIso8601String

import java.util.Date

import org.json.JSONException
import org.json.JSONObject

internal class UpdateRecordRequest(
    private val id: GlobalId,
    private val updatedAt: Date,
    private val values: Values,
    private val hash: String
) : RecordRequest() {

    override fun type(): String {
        return "updateRecord"
    }

    @Throws(JSONException::class)
    override fun params(): JSONObject? {
        val jsonObject = JSONObject()

        jsonObject.put(FIELD_ID, id.stringRepresentation)
        // The date goes out as the string getIso8601String produces, since JSON has no date type
        // of its own.
        jsonObject.put(FIELD_UPDATED_AT, updatedAt.getIso8601String())
        jsonObject.put(FIELD_VALUES, values.jsonObject)
        jsonObject.put(FIELD_HASH, hash)

        return jsonObject
    }

    companion object {
        private const val FIELD_ID = "id"
        private const val FIELD_UPDATED_AT = "updatedAt"
        private const val FIELD_VALUES = "values"
        private const val FIELD_HASH = "hash"
    }
}
