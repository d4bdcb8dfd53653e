package com.pelvonia.synkron.model.value

/**
 * SQL query with its parameters.
 *
 * @property sql SQL query (prepared statement).
 * @property parameters List of query parameters in the order they appear in the query.
 */
class QuerySQL(
    val sql: String,
    val parameters: List<Any?>
)
