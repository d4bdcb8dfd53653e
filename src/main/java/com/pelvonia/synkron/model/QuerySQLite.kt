/*
 * Extension functions that pass a query's string, with its column and user context, to QueryScript
 * to get SQL or spatial index names. The resulting SQL is wrapped with QueryScript's shared JS
 * context.
 */
package com.pelvonia.synkron.model

import com.pelvonia.synkron.model.value.QuerySQL

fun Query.sql(
        searchableColumnDefs: List<ColumnDef>,
        spatialColumnDefs: List<ColumnDef>,
        spatialIndexName: (ColumnDef) -> String,
        referenceColumnDefs: List<ColumnDef>,
        referenceColumnName: (ColumnDef) -> String,
        currentUser: User): QuerySQL? {
    return QueryScript.sql(stringRepresentation, searchableColumnDefs, spatialColumnDefs, spatialIndexName, referenceColumnDefs, referenceColumnName, currentUser)
}

fun Query.spatialIndexes(spatialColumnDefs: List<ColumnDef>, spatialIndexName: (ColumnDef) -> String): List<String> {
    return QueryScript.spatialIndexes(stringRepresentation, spatialColumnDefs, spatialIndexName)
}

fun QuerySQL.wrap(): QuerySQLWrapper = QuerySQLWrapper(QueryScript.jsContext, sql, parameters)

/**
 * Gives Java callers a plain function named wrapQuerySQL that does the same as the extension.
 */
@JvmName("wrapQuerySQL") fun wrap(querySQL: QuerySQL) = querySQL.wrap()
