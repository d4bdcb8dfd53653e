/*
 * Builds an attachment description from a server JSON object; error is always null, and local
 * reads a private flag that starts as false.
 */
package com.pelvonia.synkron.model

import com.pelvonia.synkron.exceptions.ParseException
import org.json.JSONException
import org.json.JSONObject

class RemoteAttachment(id: GlobalId, name: String, contentType: String, size: Long) : AbstractAttachment(id, name, contentType, size) {

    override val local: Boolean
        get() = isLocal

    override val error: AttachmentError?
        get() = null

    private var isLocal = false

    companion object {
        @Throws(ParseException::class)
        fun build(jsonObject: JSONObject): RemoteAttachment {
            // All four keys are required; a missing key or a value of the wrong type raises
            // JSONException, which is rethrown as ParseException holding the whole object.
            try {
                val id = jsonObject.getString("id")
                val name = jsonObject.getString("name")
                val contentType = jsonObject.getString("contentType")
                val size = jsonObject.getLong("size")
                return RemoteAttachment(GlobalId(id), name, contentType, size)
            } catch (jsonException: JSONException) {
                throw ParseException(jsonObject)
            }
        }
    }
}
