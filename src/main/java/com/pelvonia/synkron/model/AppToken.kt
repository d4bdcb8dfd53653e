/*
 * Access token pairing an id with a secret. It converts to and from JSON objects keyed by id and
 * secret.
 */
package com.pelvonia.synkron.model

import com.pelvonia.synkron.exceptions.ParseException
import org.json.JSONException
import org.json.JSONObject

data class AppToken(val id: SecureId, val secret: String) {

        val jsonObject: JSONObject
            get() = JSONObject(
                mapOf(
                    FIELD_ID to id.jsonValue,
                    FIELD_SECRET to secret
                )
            )

    /**
     * Parsing runs in build first, and then the private constructor copies the parsed fields.
     */
    constructor(jsonObject: JSONObject) : this(build(jsonObject))

    private constructor(token: AppToken) : this(token.id, token.secret)

    companion object {
        private const val FIELD_ID = "id"
        private const val FIELD_SECRET = "secret"

        // Both fields are required. If either is missing, build throws ParseException, and the
        // message does not include the JSON.
        fun build(jsonObject: JSONObject): AppToken {
            try {
                val id = jsonObject.getString(FIELD_ID)
                val secret = jsonObject.getString(FIELD_SECRET)
                return AppToken(SecureId(id), secret)
            } catch (exception: JSONException) {
                throw ParseException()
            }
        }
    }
}
