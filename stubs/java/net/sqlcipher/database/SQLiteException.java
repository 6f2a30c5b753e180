/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteException (the real library loads a native
 * Android library, which the JVM under Robolectric cannot): the error of a database that cannot be
 * opened with the key given, or of a failed statement.
 */
package net.sqlcipher.database;

public class SQLiteException extends android.database.SQLException {

    public SQLiteException(String message) {
        super(message);
    }
}
