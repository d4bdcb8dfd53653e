/*
 * Base for attachments that holds the id, name, content type and size, and turns them into JSON.
 * The local flag and error still come from each subclass.
 */
package com.pelvonia.synkron.model

import org.json.JSONObject

abstract class AbstractAttachment(
    override val id: GlobalId,
    override val name: String,
    override val contentType: String,
    override val size: Long
) : Attachment {
    override val jsonObject: JSONObject
        get() {
            return JSONObject(
                mapOf(
                    FIELD_ID to id.jsonValue,
                    FIELD_NAME to name,
                    FIELD_CONTENT_TYPE to contentType,
                    FIELD_SIZE to size
                )
            ).also {
                // The error key is written only when an error is present, so JSON for a healthy
                // attachment has no error field.
                error?.let { exception ->
                    it.put(FIELD_ERROR, exception.jsonObject)
                }
            }
        }

    companion object {
        const val FIELD_ID = "id"
        const val FIELD_NAME = "name"
        const val FIELD_CONTENT_TYPE = "contentType"
        const val FIELD_ERROR = "error"
        const val FIELD_SIZE = "size"
    }
}
