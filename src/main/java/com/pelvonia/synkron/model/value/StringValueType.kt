/*
 * Singleton type for plain strings. Any text parses to a StringValue, the default native value is
 * empty text, and filters become substring matches.
 */
package com.pelvonia.synkron.model.value

import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.QuerySQLWrapper
import com.pelvonia.synkron.model.wrap

object StringValueType : ValueType() {
    override val name: String
        get() {
            return "String"
        }

    override fun valueFromString(string: String): Value? {
        return StringValue(string)
    }

    override fun toSQL(value: String, id: LocalId, scheme: String?, timezone: String, currentUser: String): QuerySQLWrapper {
        // Matches anywhere in the column, with wildcards escaped by '@'. For example, searching
        // "a_b" binds "%a@_b%".
        return wrap(QuerySQL(
            id.stringRepresentation + " LIKE ? ESCAPE '@'",
            listOf("%" + this.quoteValue(value, "@") + "%")
        ))
    }

    override val defaultNativeValue: Any?
        get() {
            return ""
        }
}
