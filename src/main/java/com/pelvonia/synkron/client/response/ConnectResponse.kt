/*
 * Parses the reply to a connect call into the application's global id and integer version, plus
 * the response code.
 */
package com.pelvonia.synkron.client.response

import com.pelvonia.synkron.exceptions.ParseException
import com.pelvonia.synkron.model.GlobalId

import org.json.JSONObject

internal class ConnectResponse(
    val applicationId: GlobalId,
    val applicationVersion: Int,
    code: ResponseCode
) : Response(code) {

    companion object {
        private const val FIELD_BODY = "body"
        private const val FIELD_APPLICATION_ID = "applicationId"
        private const val FIELD_APPLICATION_VERSION = "applicationVersion"

        @Throws(ParseException::class)
        fun build(jsonObject: JSONObject): ConnectResponse {
            // Both body fields are required: a missing body, a missing or non-integer version, or
            // a failing GlobalId constructor all become a ParseException carrying the whole reply.
            try {
                val body = jsonObject.getJSONObject(FIELD_BODY)
                val applicationId = GlobalId(body.getString(FIELD_APPLICATION_ID))
                val applicationVersion = body.getInt(FIELD_APPLICATION_VERSION)

                // parseResponseCode falls back to UNKNOWN instead of throwing, so the code alone
                // never fails this parse.
                val responseCode = parseResponseCode(jsonObject)

                return ConnectResponse(applicationId, applicationVersion, responseCode)
            } catch (exception: Exception) {
                throw ParseException(jsonObject)
            }
        }
    }

}
