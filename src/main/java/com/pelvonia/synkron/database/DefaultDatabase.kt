/*
 * Runs SQL against a native SQLite build through the org.sqlite bindings and wraps results in
 * DefaultCursor. The named and positional executeQuery and executeUpdate methods first pass the
 * SQL through processSQL, which writes each parameter into the text as a literal via processValue,
 * so the underlying calls get no bind arguments. The ContentValues and where-clause methods hand
 * their arguments to the SQLite API instead. open or openInMemory has to run before any other
 * method, because all of them share the one lateinit handle.
 */
package com.pelvonia.synkron.database

import android.content.ContentValues
import com.pelvonia.synkron.util.crashlytics.ApplicationLogger
import com.pelvonia.synkron.util.getIso8601String
import java.util.Date
import org.sqlite.database.sqlite.SQLiteDatabase

class DefaultDatabase : Database {
    companion object {
        /**
         * The lazy match runs from one colon to the next, so ":a: = :b:" yields two placeholders
         * rather than one.
         */
        private val COLON_PARAMETERS_PATTERN = ":.+?:".toRegex()

        /**
         * Loads the native sqliteX library when the class is first initialised, before any
         * SQLiteDatabase call can need it.
         */
        init {
            System.loadLibrary("sqliteX")
        }
    }

    /**
     * Set only by open or openInMemory; calling any other method first throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sqlDatabase: SQLiteDatabase

    /**
     * Returns false instead of throwing when the file cannot be opened or created, after printing
     * the stack trace.
     */
    override fun open(databaseURL: String) = try {
        sqlDatabase = SQLiteDatabase.openOrCreateDatabase(databaseURL, null)
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }

    /**
     * Creates a database with no file behind it.
     */
    fun openInMemory() {
        sqlDatabase = SQLiteDatabase.create(null)
    }

    override fun close() {
        // The stack of a fresh Error records which caller closed the database, one frame per line.
        ApplicationLogger.instance().log("Closing database ${sqlDatabase.path}: ${Error().stackTrace.map{it.toString()}.joinToString("\n")}")
        sqlDatabase.close()
    }

    override fun executeQuery(sql: String, parameters: Map<String, Any?>): Cursor {
        // Parameters are already written into the SQL, so no bind arguments are passed.
        val cursor = sqlDatabase.rawQuery(processSQL(sql, parameters), emptyArray())
        return DefaultCursor(cursor)
    }

    override fun executeQuery(sql: String, parameters: List<Any?>): Cursor {
        val cursor = sqlDatabase.rawQuery(processSQL(sql, parameters), emptyArray())
        return DefaultCursor(cursor)
    }

    /**
     * Returns false and prints the stack trace if the processed statement fails, rather than
     * throwing.
     */
    override fun executeUpdate(sql: String, parameters: Map<String, Any?>) = try {
        sqlDatabase.execSQL(processSQL(sql, parameters))
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }

    override fun beginTransaction() {
        sqlDatabase.beginTransaction()
    }

    override fun rollback() {
        // Ending without setTransactionSuccessful makes SQLite discard the transaction's changes.
        sqlDatabase.endTransaction()
    }

    override fun commit() {
        sqlDatabase.setTransactionSuccessful()
        sqlDatabase.endTransaction()
    }

    /**
     * Any Throwable from the runnable rolls back and is rethrown; commit runs only after run
     * returns normally.
     */
    override fun runTransaction(runnable: Runnable) {
        beginTransaction()
        try {
            runnable.run()
        } catch (e: Throwable) {
            rollback()
            throw e
        }
        commit()
    }

    override fun insertOrReplace(tableName: String, values: ContentValues) {
        // With CONFLICT_REPLACE, a row that clashes on a unique or primary key is replaced by the
        // new values.
        sqlDatabase.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    override fun update(tableName: String, values: ContentValues, whereClause: String, whereArgs: List<String>) {
        sqlDatabase.update(tableName, values, whereClause, whereArgs.toTypedArray())
    }

    override fun query(tableName: String, columns: List<String>, whereClause: String, whereArgs: List<String>,
                       groupBy: String?, having: String?,  orderBy: String?, limitOffset: String?): Cursor {
        val cursor = sqlDatabase.query(tableName, columns.toTypedArray(), whereClause,
            whereArgs.toTypedArray(), groupBy, having, orderBy, limitOffset)
        return DefaultCursor(cursor)
    }

    override fun delete(tableName: String, whereClause: String, whereArgs: List<String>): Int {
        // Returns how many rows were deleted.
        return sqlDatabase.delete(tableName, whereClause, whereArgs.toTypedArray())
    }

    // Replaces each ":name:" placeholder with the SQL literal of the named parameter
    internal fun processSQL(sql: String, parameters: Map<String, Any?>): String {
        val sqlBuilder = StringBuilder(sql)
        // Example: "WHERE id = :id: AND n = :n:" with id=5 and n="a" becomes "WHERE id = 5 AND n =
        // 'a'"; text with no placeholder is returned unchanged.
        COLON_PARAMETERS_PATTERN.find(sqlBuilder)?.also { parameterMatch: MatchResult? ->
            var currentParameterMatch = parameterMatch

            do {
                currentParameterMatch?.apply {
                    // Strips the two colons to get the map key; a name missing from the map gives
                    // null, written as NULL.
                    val column = parameters[value.removePrefix(":").removeSuffix(":")]
                    val columnString = processValue(column)

                    val startIndex = range.first
                    val endIndex = range.last
                    // range.last is inclusive, hence endIndex + 1 so the closing colon is replaced
                    // too.
                    sqlBuilder.replace(startIndex, endIndex + 1, columnString)

                    // Continue searching after the inserted value
                    val nextStartIndex = startIndex + columnString.length

                    // When the inserted value reaches the end of the text there is nothing left to
                    // search, so the loop ends.
                    currentParameterMatch = if (nextStartIndex < sqlBuilder.length) {
                        COLON_PARAMETERS_PATTERN.find(sqlBuilder, nextStartIndex)
                    } else {
                        null
                    }
                }
            } while (currentParameterMatch != null)
        }
        return sqlBuilder.toString()
    }

    // Replaces each "?" with the SQL literal of the next positional parameter
    internal fun processSQL(sql: String, parameters: List<Any?>): String {
        // Each '?' takes the next list entry in order, e.g. "a = ? AND b = ?" with [1, null] gives
        // "a = 1 AND b = NULL"; more '?' than entries throws IndexOutOfBoundsException, and extra
        // entries are ignored.
        var currentParameterIndex = 0
        return buildString {
            for (ch in sql) {
                when (ch) {
                    '?' -> {
                        val parameter = parameters[currentParameterIndex]
                        val parameterString = processValue(parameter)
                        append(parameterString)
                        currentParameterIndex++
                    }
                    else -> append(ch)
                }
            }
        }
    }

    /**
     * A single quote inside a string is doubled, so O'Brien becomes 'O''Brien'; dates become
     * quoted ISO 8601 text, as putAnyOrNull stores them, booleans become 1 or 0, and any other
     * type throws IllegalStateException.
     */
    private fun processValue(value: Any?): String {
        return when {
            value == null -> "NULL"
            value is String -> "'${value.replace("'", "''")}'"
            value is Int || value is Long || value is Double || value is Float -> value.toString()
            value is Boolean -> if (value) "1" else "0"
            value is Date -> "'${value.getIso8601String()}'"
            else -> error("Value type is not supported: $value")
        }
    }
}
