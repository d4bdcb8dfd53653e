/*
 * Describes how a column type parses text and turns a filter string into a QuerySQL fragment with
 * bound arguments. toSQL and toStrictSQL both pass the text through valueForQuery first. A subtype
 * can therefore change only the bound value, or replace the whole clause. Types are equal when
 * their names match, and the companion maps names to the shared singletons, falling back to
 * UnknownValueType.
 */
package com.pelvonia.synkron.model.value

import com.pelvonia.synkron.model.LocalId
import com.pelvonia.synkron.model.QuerySQLWrapper
import com.pelvonia.synkron.model.wrap

abstract class ValueType {
    abstract val name: String

    abstract val defaultNativeValue: Any?

    internal open val storageClass: String
        get() {
            return "TEXT"
        }

    /**
     * Returns null by default, meaning the type accepts no text.
     */
    open fun valueFromString(string: String): Value? {
        return null
    }

    open val isReference: Boolean
        get() {
            return false
        }

    open fun valueForQuery(value: String, scheme: String?, timezone: String, currentUser: String): Any? {
        return value
    }

    open fun toSQL(value: String, id: LocalId, scheme: String?, timezone: String, currentUser: String): QuerySQLWrapper? {
        // A null from valueForQuery skips the clause: the method returns null instead of a
        // comparison.
        val queryValue = this.valueForQuery(value, scheme, timezone, currentUser) ?: return null
        return wrap(QuerySQL(id.stringRepresentation + " = ?", listOf(queryValue)))
    }

    open fun toStrictSQL(value: String, scheme: String?, timezone: String, currentUser: String): QuerySQLWrapper? {
        // Produces only a bound placeholder. The return inside the argument list exits with null
        // when valueForQuery gives null.
        return wrap(QuerySQL("?", listOf(this.valueForQuery(value, scheme, timezone, currentUser) ?: return null)))
    }

    override fun hashCode(): Int {
        return this.name.hashCode()
    }

    /**
     * Types are equal by name only, so different instances with the same name are equal.
     */
    override fun equals(other: Any?): Boolean {
        return when (other) {
            is ValueType -> this.name == other.name
            else -> false
        }
    }

    protected fun quoteValue(value: String, escape: String): String {
        // Prefixes each %, _ and escape character with the escape, so "5%@x" with '@' becomes
        // "5@%@@x". The escape character is placed inside a regex character class.
        return ("[%_" + escape + "]").toRegex().replace(value, escape + "\$0")
    }

    companion object {
        fun typeForName(name: String) =
                this.types[name] ?: UnknownValueType

        /**
         * Built on first access. Its keys match the type names that the Value companion dispatches
         * on.
         */
        private val types: Map<String, ValueType> by lazy {
            mapOf(
                "String" to StringValueType,
                "Number" to NumberValueType,
                "Boolean" to BooleanValueType,
                "DateTime" to DateTimeValueType,
                "Date" to DateValueType,
                "Time" to TimeValueType,
                "Location" to LocationValueType,
                "Attachment" to AttachmentValueType,
                "User" to UserValueType,
                "Object" to ObjectValueType,
                "Array" to ArrayValueType,
                "ReferenceString" to ReferenceStringValueType,
                "ReferenceNumber" to ReferenceNumberValueType,
                "ReferenceDateTime" to ReferenceDateTimeValueType,
                "ReferenceDate" to ReferenceDateValueType,
                "ReferenceTime" to ReferenceTimeValueType,
                "ReferenceUser" to ReferenceUserValueType
            )
        }
        /**
         * A view of the map's values, one per registered name.
         */
        internal val allTypes: Collection<ValueType>
            get() = this.types.values
    }
}
