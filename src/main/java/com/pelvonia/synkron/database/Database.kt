/*
 * Declares the database operations the app codes against: opening and closing, raw SQL with named
 * or positional parameters, transactions, and table-level insert, update, query and delete that
 * take ContentValues or where clauses with string arguments.
 */
package com.pelvonia.synkron.database

import android.content.ContentValues

interface Database {
    fun open(databaseURL: String): Boolean
    fun close()
    fun executeQuery(sql: String, parameters: Map<String, Any?>): Cursor
    fun executeQuery(sql: String, parameters: List<Any?>): Cursor
    fun executeUpdate(sql: String, parameters: Map<String, Any?>): Boolean
    fun beginTransaction()
    fun rollback()
    fun commit()
    fun runTransaction(runnable: Runnable)
    fun insertOrReplace(tableName: String, values: ContentValues)

    fun update(tableName: String, values: ContentValues, whereClause: String, whereArgs: List<String>)

    /**
     * Grouping, having, ordering and limit default to null, so callers may leave them out.
     */
    fun query(tableName: String, columns: List<String>, whereClause: String,
              whereArgs: List<String>,
              groupBy: String? = null, having: String? = null,
              orderBy: String? = null, limitOffset: String? = null): Cursor

    fun delete(tableName: String, whereClause: String, whereArgs: List<String>): Int
}
