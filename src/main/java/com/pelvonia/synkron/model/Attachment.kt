/*
 * Common shape for local and remote attachments, including their JSON form.
 */
package com.pelvonia.synkron.model

import org.json.JSONObject

interface Attachment {
    val jsonObject: JSONObject
    val local: Boolean
    val id: GlobalId
    val name: String
    val contentType: String
    val size: Long
    val error: AttachmentError?
}
