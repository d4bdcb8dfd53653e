/*
 * Builds the "deleteRecord" request, whose params hold the record's id string, deletion time and
 * hash, and whose reply RecordRequest parses as records.
 */
package com.pelvonia.synkron.client.request

import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.util.getIso8601String
import java.util.Date
import org.json.JSONObject

internal class DeleteRecordRequest(private val id: GlobalId, private val deletedAt: Date, private val hash: String): RecordRequest() {

    override fun type(): String = "deleteRecord"

    override fun params(): JSONObject {
        val json = JSONObject()
        json.put(FIELD_ID, id.stringRepresentation)
        // The date goes out as an ISO 8601 string from getIso8601String, the same format the
        // insert request uses.
        json.put(FIELD_DELETED_AT, getIso8601String(deletedAt))
        json.put(FIELD_HASH, hash)
        return json
    }

    companion object {
        private const val FIELD_ID = "id"
        private const val FIELD_DELETED_AT = "deletedAt"
        private const val FIELD_HASH = "hash"
    }

}
