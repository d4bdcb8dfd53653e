/*
 * Builds a SQL filter for array columns that matches any column containing the query value of the
 * array's element type.
 */
package com.pelvonia.synkron.model.value

import com.pelvonia.synkron.model.ColumnDef
import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.QuerySQLWrapper
import com.pelvonia.synkron.model.parseColumnDefScheme
import com.pelvonia.synkron.model.wrap

object ArrayValueType : ValueType() {

    override fun toSQL(
        value: String,
        id: LocalId,
        scheme: String?,
        timezone: String,
        currentUser: String
    ): QuerySQLWrapper? {
        var local: QuerySQLWrapper? = null
        // The scheme must be non-null here. Only an Array scheme produces a filter; any other
        // scheme leaves the result null.
        val originalScheme = scheme!!.parseColumnDefScheme()
        if (originalScheme is ColumnDef.Scheme.Array) {
            val type = originalScheme.type
            // The element type converts the text without a scheme of its own, and a null result
            // gives no filter. Otherwise the text is escaped with '@' and wrapped in % wildcards
            // for a substring LIKE match.
            type.valueForQuery(value, null, timezone, currentUser)?.let {
                local = QuerySQL(
                    "${id.stringRepresentation} LIKE ? ESCAPE '@'",
                    listOf("%${quoteValue(it.toString(), "@")}%")
                ).wrap()
            }
        }
        return local
    }

    /**
     * Always null for the array type itself.
     */
    override fun valueForQuery(value: String, scheme: String?, timezone: String, currentUser: String): Any? {
        return null
    }

    override val defaultNativeValue: Any?
        get() = null

    override val name: String
        get() = "Array"
}
