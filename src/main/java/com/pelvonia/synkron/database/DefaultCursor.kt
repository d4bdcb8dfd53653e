/*
 * Adapts an Android cursor to the Cursor interface, forwarding each call to the wrapped sqlCursor
 * and turning column names into indexes first.
 */
package com.pelvonia.synkron.database

class DefaultCursor(val sqlCursor: android.database.Cursor): Cursor {
    override fun moveToNext(): Boolean {
        return sqlCursor.moveToNext()
    }

    override fun getString(columnName: String): String {
        return sqlCursor.getString(getColumnIndex(columnName))
    }

    /**
     * Checks isNull before reading, so a NULL column comes back as Kotlin null.
     */
    override fun getStringOrNull(columnName: String): String? {
        val index = getColumnIndex(columnName)
        return if (sqlCursor.isNull(index)) null else sqlCursor.getString(index)
    }

    override fun getString(columnIndex: Int): String {
        return sqlCursor.getString(columnIndex)
    }

    override fun getInt(columnName: String): Int {
        return sqlCursor.getInt(getColumnIndex(columnName))
    }

    override fun getInt(columnIndex: Int): Int {
        return sqlCursor.getInt(columnIndex)
    }

    override fun getLong(columnName: String): Long {
        return sqlCursor.getLong(getColumnIndex(columnName))
    }

    override fun getLong(columnIndex: Int): Long {
        return sqlCursor.getLong(columnIndex)
    }

    override fun close() {
        return sqlCursor.close()
    }

    /**
     * Throws IllegalArgumentException when the result has no column with that name, so a wrong
     * name fails at the read.
     */
    private fun getColumnIndex(columnName: String): Int {
        return sqlCursor.getColumnIndexOrThrow(columnName)
    }
}
