/*
 * Builds a Payload from a push message's data map, whose "hawking" entry holds a JSON object with
 * optional applicationId, userId and url fields.
 */
package com.pelvonia.hawking.notification

import com.pelvonia.synkron.model.GlobalId
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.util.getStringOrNull
import org.json.JSONException
import org.json.JSONObject

data class Payload(
    val applicationId: GlobalId?,
    val userId: LocalId?,
    val url: String?
) {
    companion object {
        @Throws(JSONException::class)
        fun fromRemoteMessageData(data: Map<String, String>): Payload {
            // A missing "hawking" entry throws NullPointerException, and malformed JSON throws
            // JSONException.
            val hawking = data["hawking"]!!
            val json = JSONObject(hawking)
            // Fields that getStringOrNull returns as null stay null; the others are wrapped in
            // GlobalId and LocalId.
            return Payload(
                json.getStringOrNull("applicationId")?.let { GlobalId(it) },
                json.getStringOrNull("userId")?.let { LocalId(it) },
                json.getStringOrNull("url")
            )
        }
    }
}
