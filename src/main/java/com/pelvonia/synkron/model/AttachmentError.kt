/*
 * Error attached to an attachment, stored as one enum code that can round-trip through JSON.
 */
package com.pelvonia.synkron.model

import com.pelvonia.synkron.exceptions.ParseException
import org.json.JSONObject

class AttachmentError constructor(val code: Code) {

    @Suppress("PrivatePropertyName", "PrivateClassMemberNotDocumented")
    companion object {
        private const val FIELD_CODE = "code"
    }

    enum class Code {
        BLOCKED,
        OTHER
    }

    val jsonObject: JSONObject
        get() = JSONObject(
            mapOf(
                FIELD_CODE to code.name
            )
        )

    /**
     * Matching is exact and case-sensitive. {"code":"BLOCKED"} gives BLOCKED. "blocked", a missing
     * code or an unknown name all throw ParseException.
     */
    constructor(jsonObject: JSONObject) : this(jsonObject.optString(FIELD_CODE).let { stringRep ->
        AttachmentError.Code.values().find { it.name == stringRep }
            ?: throw ParseException(jsonObject)
    })
}
