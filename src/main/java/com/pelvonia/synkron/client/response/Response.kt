/*
 * Base for the reply types here, holding the response code and the shared body key; subclasses
 * read their payload under FIELD_BODY and take their code from parseResponseCode.
 */
package com.pelvonia.synkron.client.response

import org.json.JSONObject

open class Response(
    val code: ResponseCode
) {

    companion object {
        const val FIELD_BODY = "body"
        private const val FIELD_CODE = "code"

        fun parseResponseCode(json: JSONObject): ResponseCode {
            // Matches the code string against enum constant names case-sensitively: "OK" gives OK,
            // while "ok", an absent key or any exception gives UNKNOWN, so this never throws.
            return try {
                if (json.has(FIELD_CODE)) {
                    val codeStr = json.getString(FIELD_CODE)
                    ResponseCode::class.java.enumConstants
                        ?.firstOrNull { it.name == codeStr }
                        ?: ResponseCode.UNKNOWN
                } else {
                    ResponseCode.UNKNOWN
                }
            } catch (ex: Exception) {
                ResponseCode.UNKNOWN
            }
        }
    }
}
