/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteOpenHelper (the real library loads a native
 * Android library, which the JVM under Robolectric cannot). It opens the database through the
 * platform's android.database.sqlite.SQLiteOpenHelper. The file is not encrypted; the key still
 * guards it: a digest of the key the file was first opened with is kept beside it, and opening it
 * with another key fails with SQLiteException, as SQLCipher does. As in SQLCipher, while the database
 * is open, the open database is returned whatever key is given.
 */
package net.sqlcipher.database;

import android.content.Context;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

public abstract class SQLiteOpenHelper {

    private final Context context;
    private final String name;
    private final android.database.sqlite.SQLiteOpenHelper platformHelper;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name, Object factory, int version) {
        this.context = context;
        this.name = name;
        this.platformHelper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    private SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (database == null || database.getPlatformDatabase() != db) {
            database = new SQLiteDatabase(db);
        }
        return database;
    }

    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        if (database != null && database.isOpen()) {
            return database;
        }
        File file = context.getDatabasePath(name);
        File keyFile = new File(file.getPath() + "-key");
        String key = digest(password);
        try {
            if (file.exists() && keyFile.exists()
                    && !key.equals(new String(Files.readAllBytes(keyFile.toPath()), StandardCharsets.UTF_8))) {
                throw new SQLiteException("file is not a database");
            }
            SQLiteDatabase db = wrap(platformHelper.getWritableDatabase());
            Files.write(keyFile.toPath(), key.getBytes(StandardCharsets.UTF_8));
            return db;
        } catch (SQLiteException e) {
            throw e;
        } catch (Exception e) {
            throw new SQLiteException(String.valueOf(e.getMessage()));
        }
    }

    private static String digest(String password) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(String.valueOf(password).getBytes(StandardCharsets.UTF_8));
            StringBuilder out = new StringBuilder();
            for (byte b : hash) {
                out.append(String.format("%02x", b));
            }
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
