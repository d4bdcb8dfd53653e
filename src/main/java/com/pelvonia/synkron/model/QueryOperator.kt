/*
 * Lists the query operator symbols and finds one by its exact text, so "<=" gives LE and unknown
 * text gives null.
 */
package com.pelvonia.synkron.model

internal enum class QueryOperator(val op: String) {

    COLON(":"), EQ("="), NE("!="), LT("<"), LE("<="), GT(">"), GE(">=");

    companion object {
        operator fun get(op: String): QueryOperator? {
            return values().firstOrNull { it.op == op }
        }
    }
}
