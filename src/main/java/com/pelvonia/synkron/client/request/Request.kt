/*
 * Defines a request as a type name and optional params that jsonWithSeq wraps into one envelope,
 * plus the parser for its reply.
 */
package com.pelvonia.synkron.client.request

import com.pelvonia.synkron.client.response.Response
import org.json.JSONObject

internal interface Request {

    companion object {
        private const val FIELD_SEQ = "seq"
        private const val FIELD_TYPE = "type"
        private const val FIELD_PARAMS = "params"
    }

    fun type(): String

    fun params(): JSONObject?

    fun jsonWithSeq(seq: String): JSONObject {
        // For a DeleteRecordRequest with seq "7" this yields
        // {"seq":"7","type":"deleteRecord","params":{"id":…,"deletedAt":…,"hash":…}}.
        val json = JSONObject()
        json.put(FIELD_SEQ, seq)
        json.put(FIELD_TYPE, type())

        // A null params leaves the params key out of the envelope.
        params()?.let {
            json.put(FIELD_PARAMS, it)
        }

        return json
    }

    fun parseResponse(json: JSONObject): Response

}
