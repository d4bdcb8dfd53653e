/*
 * Pairs SQL text with its positional parameters and spatial index names.
 */
package com.pelvonia.synkron.model

internal data class SQLBoundQuery(val sql: String, val parameters: List<Any?>, val spatialIndexes: List<String>) : BoundQuery
