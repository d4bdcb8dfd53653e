/*
 * Builds query strings from column ids, values and operators, prefixing each column with $ and
 * quoting string values. Several queries can be grouped into one, and equality and hashing go by
 * that string alone.
 */
package com.pelvonia.synkron.model

import com.pelvonia.synkron.model.value.Value

class Query internal constructor(private val query: String) {

    val stringRepresentation: String
        get() = query

    /**
     * A range becomes two terms: for column c with serialized values 1 and 5, the result is
     * $c>="1" $c<="5".
     */
    internal constructor(columnId: LocalId, min: Value, max: Value) : this("$${columnId.stringRepresentation}>=${quote(min.serializedValue)} $${columnId.stringRepresentation}<=${quote(max.serializedValue)}")

    internal constructor(recordId: GlobalId) : this("\$id:${recordId.stringRepresentation}")

    internal constructor(columnId: LocalId, exists: Boolean) : this("$${columnId.stringRepresentation}:=exists($exists)")

    /**
     * Bounds are written unquoted, in the order south, west, north, east.
     */
    internal constructor(columnId: LocalId, south: Double, west: Double, north: Double, east: Double) : this("$${columnId.stringRepresentation}:=locationBounds($south,$west,$north,$east)")

    internal constructor(columnId: LocalId, referenceRecordId: GlobalId) : this("$${columnId.stringRepresentation}:=reference(${referenceRecordId.stringRepresentation})")

    internal constructor(columnId: LocalId, value: String, operator: QueryOperator) : this("$${columnId.stringRepresentation}${operator.op}${quote(value)}")

    /**
     * Each part is wrapped in parentheses and the parts are joined by spaces, giving ( A ) ( B ).
     */
    internal constructor(queries: List<Query>) : this(queries.joinToString(" ") { "( ${it.stringRepresentation} )" })

    override fun equals(other: Any?): Boolean {
        return if (other is Query) query == other.query else false
    }

    override fun hashCode(): Int {
        return query.hashCode()
    }

}

/**
 * Writes a value as a double-quoted string of the query language, e.g. a"b\ becomes "a\"b\\".
 */
private fun quote(value: String) = "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
