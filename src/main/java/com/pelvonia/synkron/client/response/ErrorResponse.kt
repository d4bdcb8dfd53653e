/*
 * Extracts the error object found at body.error of a reply, together with its response code.
 */
package com.pelvonia.synkron.client.response

import com.pelvonia.synkron.exceptions.ParseException
import com.pelvonia.synkron.util.getJSONObjectOrNull

import org.json.JSONObject

internal class ErrorResponse(
    val error: JSONObject,
    code: ResponseCode
) : Response(code) {

    companion object {
        private const val FIELD_ERROR = "error"

        @Throws(ParseException::class)
        fun build(jsonObject: JSONObject): ErrorResponse {
            // If either lookup yields null the chain ends in ParseException; a present error
            // object is kept whole, without reading any of its fields.
            val error = jsonObject.getJSONObjectOrNull(FIELD_BODY)
                ?.getJSONObjectOrNull(ErrorResponse.FIELD_ERROR)
                ?: throw ParseException(jsonObject)
            return ErrorResponse(error, parseResponseCode(jsonObject))
        }
    }
}
