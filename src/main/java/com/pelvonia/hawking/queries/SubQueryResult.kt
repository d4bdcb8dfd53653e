/*
 * Pairs a query string with optional text to show the user.
 */
package com.pelvonia.hawking.queries

data class SubQueryResult(
    val query: String,
    val displayValue: String?
)
