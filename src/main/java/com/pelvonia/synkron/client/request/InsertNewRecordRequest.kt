/*
 * Builds the "insertRecord" request that carries a full record: id, creation and update times,
 * values and an optional deletion time.
 */
package com.pelvonia.synkron.client.request

import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.value.Values
import com.pelvonia.synkron.util.getIso8601String
import java.util.Date
import org.json.JSONObject

internal class InsertNewRecordRequest(private val id: GlobalId,
                                      private val createdAt: Date,
                                      private val updatedAt: Date,
                                      private val deletedAt: Date?,
                                      private val values: Values): RecordRequest() {

    /**
     * The wire type is "insertRecord", not the class name.
     */
    override fun type(): String = "insertRecord"

    override fun params(): JSONObject {
        val json = JSONObject()
        json.put(FIELD_ID, id.stringRepresentation)
        json.put(FIELD_CREATED_AT, getIso8601String(createdAt))
        json.put(FIELD_UPDATED_AT, getIso8601String(updatedAt))
        json.put(FIELD_VALUES, values.jsonObject)

        // deletedAt is added only when present, so a live record has no deletedAt key.
        deletedAt?.let {
            json.put(FIELD_DELETED_AT, getIso8601String(it))
        }

        return json
    }

    companion object {
        private const val FIELD_ID = "id"
        private const val FIELD_CREATED_AT = "createdAt"
        private const val FIELD_UPDATED_AT = "updatedAt"
        private const val FIELD_DELETED_AT = "deletedAt"
        private const val FIELD_VALUES = "values"
    }

}
