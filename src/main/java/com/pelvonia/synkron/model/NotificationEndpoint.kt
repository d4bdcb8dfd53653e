/*
 * Holds a notification endpoint's id and token and converts it to and from a JSON object using the
 * same two keys, so build can read what jsonObject writes.
 */
package com.pelvonia.synkron.model

import com.pelvonia.synkron.exceptions.ParseException
import org.json.JSONException
import org.json.JSONObject

class NotificationEndpoint internal constructor(val id: String, val token: String) {

    /**
     * Built anew on each access, so edits to a returned object do not carry over to later reads.
     */
    val jsonObject: JSONObject
        get() = JSONObject(mapOf(FIELD_ID to id, FIELD_TOKEN to token))

    companion object {

        private const val FIELD_ID = "id"
        private const val FIELD_TOKEN = "token"

        fun build(jsonObject: JSONObject): NotificationEndpoint {
            try {
                val id = jsonObject.getString(FIELD_ID)
                val token = jsonObject.getString(FIELD_TOKEN)
                return NotificationEndpoint(id, token)
            } catch (e: JSONException) {
                throw ParseException(jsonObject)
            }

        }
    }
}
