/*
 * Reads a query result one row at a time by column name or index; callers advance with moveToNext
 * and close it when done.
 */
package com.pelvonia.synkron.database

import java.io.Closeable

interface Cursor: Closeable {
    fun moveToNext(): Boolean
    fun getString(columnName: String): String
    fun getStringOrNull(columnName: String): String?
    fun getString(columnIndex: Int): String
    fun getInt(columnName: String): Int
    fun getInt(columnIndex: Int): Int
    fun getLong(columnName: String): Long
    fun getLong(columnIndex: Int): Long
}
