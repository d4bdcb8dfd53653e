/*
 * Filters attachment columns by a LIKE substring match on the raw value, escaped with '@' and
 * wrapped in % wildcards; scheme, timezone and current user are ignored.
 */
package com.pelvonia.synkron.model.value

import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.QuerySQLWrapper
import com.pelvonia.synkron.model.wrap

object AttachmentValueType : ValueType() {

    override fun toSQL(
        value: String,
        id: LocalId,
        scheme: String?,
        timezone: String,
        currentUser: String
    ) =
        QuerySQL(
            "${id.stringRepresentation} LIKE ? ESCAPE '@'",
            listOf("%${quoteValue(value, "@")}%")
        ).wrap()

    override val defaultNativeValue: Any?
        get() = null

    override val name
        get() = "Attachment"
}
