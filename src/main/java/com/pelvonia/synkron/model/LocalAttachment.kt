/*
 * Represents an attachment held on the device, built from JSON or copied with an error added or
 * cleared. The local property is always true, and the error is fixed at construction, so changing
 * it means making a new instance through attachmentWithError or attachmentWithoutError.
 */
package com.pelvonia.synkron.model

import com.pelvonia.synkron.exceptions.ParseException
import org.json.JSONException
import org.json.JSONObject

class LocalAttachment : AbstractAttachment {

    /**
     * Case-sensitive MIME prefix test: "image/png" gives true, but "Image/png" gives false.
     */
    val isImage: Boolean
        get() = contentType.startsWith("image/")

    val isVideo: Boolean
        get() = contentType.startsWith("video/")

    override val error: AttachmentError?

    override val local: Boolean
        get() = true

    internal constructor(id: GlobalId, name: String, contentType: String, size: Long, error: AttachmentError? = null) : super(id, name, contentType, size) {
        this.error = error
    }

    fun attachmentWithError(error: AttachmentError): LocalAttachment {
        return LocalAttachment(id, name, contentType, size, error)
    }

    fun attachmentWithoutError(): LocalAttachment {
        return LocalAttachment(id, name, contentType, size)
    }

    companion object {

        /**
         * Needs id, name, contentType and size, while error is optional. A missing key or a wrong
         * type raises JSONException, which is rethrown as a ParseException holding the input
         * object.
         */
        fun build(jsonObject: JSONObject): LocalAttachment {
            try {
                val id = jsonObject.getString("id")
                val name = jsonObject.getString("name")
                val contentType = jsonObject.getString("contentType")
                val size = jsonObject.getLong("size")

                val errorJsonObject = jsonObject.optJSONObject("error")
                val error = if (errorJsonObject != null) AttachmentError(errorJsonObject) else null
                return LocalAttachment(GlobalId(id), name, contentType, size, error)
            } catch (e: JSONException) {
                throw ParseException(jsonObject)
            }

        }
    }

}
