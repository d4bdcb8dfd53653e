/*
 * Reads the session id from body.session of a select reply, wraps it as a GlobalId, and pairs it
 * with the response code.
 */
package com.pelvonia.synkron.client.response

import com.pelvonia.synkron.exceptions.ParseException
import com.pelvonia.synkron.model.GlobalId

import org.json.JSONObject

internal class SelectResponse(
    val sessionId: GlobalId,
    code: ResponseCode
) : Response(code) {

    companion object {
        private const val FIELD_SESSION_ID = "session"

        @Throws(ParseException::class)
        fun build(jsonObject: JSONObject): SelectResponse {
            // The reply key is "session" though the property is sessionId; a missing body or key,
            // or a GlobalId failure, becomes a ParseException carrying the whole reply.
            try {
                val sessionId = jsonObject
                    .getJSONObject(Response.FIELD_BODY)
                    .let { GlobalId(it.getString(FIELD_SESSION_ID)) }

                val code = parseResponseCode(jsonObject)

                return SelectResponse(sessionId, code)
            } catch (exception: Exception) {
                throw ParseException(jsonObject)
            }
        }
    }
}
