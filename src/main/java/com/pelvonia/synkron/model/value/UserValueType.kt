/*
 * Singleton type for user columns. The query value "_self" stands for the user running the query,
 * and any other text is treated as a name fragment.
 */
package com.pelvonia.synkron.model.value

import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.QuerySQLWrapper
import com.pelvonia.synkron.model.wrap

object UserValueType : ValueType() {
    override val name: String
        get() {
            return "User"
        }

    /**
     * Swaps "_self" for currentUser. toStrictSQL inherits this, so strict queries bind the current
     * user directly.
     */
    override fun valueForQuery(value: String, scheme: String?, timezone: String, currentUser: String): Any? {
        return when (value) {
            "_self" -> currentUser
            else -> value
        }
    }

    override fun toSQL(value: String, id: LocalId, scheme: String?, timezone: String, currentUser: String): QuerySQLWrapper {
        // "_self" gives an exact match on currentUser. Other text becomes an escaped substring
        // match; for example, "ann" binds "%ann%".
        return when (value) {
            "_self" -> wrap(QuerySQL(
                    //TODO How does this work with user attributes?
                id.stringRepresentation + " = ?",
                    listOf(currentUser)
            ))
            else -> wrap(QuerySQL(
                    id.stringRepresentation + " LIKE ? ESCAPE '@'",
                    listOf("%" + this.quoteValue(value, "@") + "%")
            ))
        }
    }

    override val defaultNativeValue: Any?
        get() {
            return null
        }
}
