// A stand-in for the SQLite Android bindings' SQLiteException: a failed statement of the stand-in SQLiteDatabase.
package org.sqlite.database.sqlite;

public class SQLiteException extends RuntimeException {
    public SQLiteException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
