// A stand-in for the SQLite Android bindings' SQLiteDatabase, with the members DefaultDatabase calls, over the
// served sqlite-jdbc driver (which has R*Tree, as the spatial indexes need).
package org.sqlite.database.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Maps each call onto SQL run on one JDBC connection, binding arguments by position with Boolean
 * values bound as 1 or 0; nested transactions share a counter, so only the outermost begin and end
 * issue SQL.
 */
public final class SQLiteDatabase {
    public static final int CONFLICT_REPLACE = 5;

    private final String path;
    private final Connection connection;
    private int transactionDepth;
    private boolean transactionFailed;
    private boolean transactionSuccessful;

    private SQLiteDatabase(String path) {
        this.path = path;
        try {
            connection = DriverManager.getConnection("jdbc:sqlite:" + path);
        } catch (SQLException e) {
            throw new SQLiteException(e);
        }
    }

    /**
     * The factory argument is ignored here, while Android uses a given cursor factory to build
     * query cursors.
     */
    public static SQLiteDatabase openOrCreateDatabase(String path, Object factory) {
        return new SQLiteDatabase(path);
    }

    public static SQLiteDatabase create(Object factory) {
        return new SQLiteDatabase(":memory:");
    }

    public String getPath() {
        return path;
    }

    public synchronized void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            throw new SQLiteException(e);
        }
    }

    public synchronized void execSQL(String sql) {
        try (Statement statement = connection.createStatement()) {
            statement.execute(sql);
        } catch (SQLException e) {
            throw new SQLiteException(e);
        }
    }

    /**
     * All rows are copied into a MatrixCursor at once, unlike Android, which returns a cursor that
     * reads rows from the database as it moves.
     */
    public synchronized Cursor rawQuery(String sql, String[] selectionArgs) {
        try (PreparedStatement statement = prepare(sql, selectionArgs)) {
            MatrixCursor cursor = null;
            if (statement.execute()) {
                try (ResultSet resultSet = statement.getResultSet()) {
                    ResultSetMetaData meta = resultSet.getMetaData();
                    String[] columns = new String[meta.getColumnCount()];
                    for (int i = 0; i < columns.length; i++) columns[i] = meta.getColumnLabel(i + 1);
                    cursor = new MatrixCursor(columns);
                    while (resultSet.next()) {
                        Object[] row = new Object[columns.length];
                        for (int i = 0; i < columns.length; i++) row[i] = resultSet.getObject(i + 1);
                        cursor.addRow(row);
                    }
                }
            }
            return cursor != null ? cursor : new MatrixCursor(new String[0]);
        } catch (SQLException e) {
            throw new SQLiteException(e);
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) {
        StringBuilder sql = new StringBuilder("SELECT ");
        sql.append(columns == null || columns.length == 0 ? "*" : String.join(", ", columns));
        sql.append(" FROM ").append(table);
        appendClause(sql, " WHERE ", selection);
        appendClause(sql, " GROUP BY ", groupBy);
        appendClause(sql, " HAVING ", having);
        appendClause(sql, " ORDER BY ", orderBy);
        appendClause(sql, " LIMIT ", limit);
        return rawQuery(sql.toString(), selectionArgs);
    }

    /**
     * Only CONFLICT_REPLACE changes the SQL and nullColumnHack is ignored, while Android honours
     * each conflict algorithm and uses that column when values is empty.
     */
    public synchronized long insertWithOnConflict(String table, String nullColumnHack, ContentValues values,
                                                  int conflictAlgorithm) {
        List<String> names = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            names.add(entry.getKey());
            args.add(entry.getValue());
        }
        String sql = (conflictAlgorithm == CONFLICT_REPLACE ? "INSERT OR REPLACE INTO " : "INSERT INTO ") + table
                + " (" + String.join(", ", names) + ") VALUES (" + "?, ".repeat(names.size()).replaceAll(", $", "") + ")";
        try (PreparedStatement statement = prepare(sql, args.toArray())) {
            statement.executeUpdate();
            try (Statement last = connection.createStatement();
                 ResultSet rowId = last.executeQuery("SELECT last_insert_rowid()")) {
                return rowId.next() ? rowId.getLong(1) : -1;
            }
        } catch (SQLException e) {
            throw new SQLiteException(e);
        }
    }

    public synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        List<String> sets = new ArrayList<>();
        List<Object> args = new ArrayList<>();
        for (Map.Entry<String, Object> entry : values.valueSet()) {
            sets.add(entry.getKey() + " = ?");
            args.add(entry.getValue());
        }
        if (whereArgs != null) args.addAll(List.of((Object[]) whereArgs));
        StringBuilder sql = new StringBuilder("UPDATE " + table + " SET " + String.join(", ", sets));
        appendClause(sql, " WHERE ", whereClause);
        return executeUpdate(sql.toString(), args.toArray());
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        StringBuilder sql = new StringBuilder("DELETE FROM " + table);
        appendClause(sql, " WHERE ", whereClause);
        return executeUpdate(sql.toString(), whereArgs);
    }

    public synchronized void beginTransaction() {
        if (transactionDepth++ == 0) {
            transactionFailed = false;
            execSQL("BEGIN IMMEDIATE");
        }
        transactionSuccessful = false;
    }

    /**
     * Unlike Android, this does not throw when no transaction is open.
     */
    public synchronized void setTransactionSuccessful() {
        transactionSuccessful = true;
    }

    public synchronized void endTransaction() {
        if (!transactionSuccessful) transactionFailed = true;
        transactionSuccessful = false;
        if (--transactionDepth == 0) execSQL(transactionFailed ? "ROLLBACK" : "COMMIT");
    }

    private synchronized int executeUpdate(String sql, Object[] args) {
        try (PreparedStatement statement = prepare(sql, args)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new SQLiteException(e);
        }
    }

    private PreparedStatement prepare(String sql, Object[] args) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                Object arg = args[i];
                statement.setObject(i + 1, arg instanceof Boolean ? (((Boolean) arg) ? 1 : 0) : arg);
            }
        }
        return statement;
    }

    private static void appendClause(StringBuilder sql, String keyword, String clause) {
        if (clause != null && !clause.isEmpty()) sql.append(keyword).append(clause);
    }
}
