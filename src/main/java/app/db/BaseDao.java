/*
 * Gives DAO subclasses a handle to the SQLCipher database, plus write helpers that check
 * sqlite_master first and report a missing table as -1 or false instead of failing.
 * buildWhereClause turns a FilterStatement into placeholders while filling a caller-supplied
 * argument list. open() opens the database with a password, deletes and recreates the file once if
 * opening fails, and hands the handle back to MBSClient.
 */
package app.db;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;

import app.account.ValueParser;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.FilterStatement;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteException;
import net.sqlcipher.database.SQLiteOpenHelper;

// базовый класс, содержащий методы по работе с БД
public abstract class BaseDao {

    /**
     * Read from the client when the DAO is constructed, so an instance made before open() keeps
     * that earlier value until open() runs on the same instance.
     */
    protected volatile SQLiteDatabase db = MBSClient.getInstance().getDatabase();

    // удалить ранее созданную и зашифрованную базу данных
    public static void deleteDatabaseFile() {
        if (MBSClient.getInstance().getUserSession() != null) {
            MBSClient.getInstance().getUserSession().closeDatabase();
        }

        File file = MBSClient.getInstance().getDatabasePath(DatabaseHelper.DATABASE_NAME);
        if (file != null && file.exists()) {
            file.delete();
        }
    }

    /**
     * True whenever the table exists, even when no row matched; false only for a missing table.
     */
    protected boolean deleteRows(String tableName, String whereClause, String[] whereArgs) {
        return deleteFromTable(tableName, whereClause, whereArgs) >= 0;
    }

    // преобразование массива
    protected String[] toArray(ArrayList<String> list) {
        String[] out = new String[list.size()];
        list.toArray(out);
        return out;
    }

    protected int deleteFromTable(String name, String whereClause, String[] whereArgs) {
        if (!tableExists(name)) return -1;
        return db.delete(name, whereClause, whereArgs);
    }

    // получить на основе дополнительных параметров условие выборки строк из таблиц
    protected String buildWhereClause(FilterStatement filters, ArrayList<String> args, boolean addAnd) {
        String whereClause = "";

        // Example: filters named Docs holding Status = [1] with operator "=" and Type = [A, B]
        // give " (Docs.Status= ? ) AND (Docs.Type IN (?, ?))" and append 1, A, B to args in
        // placeholder order.
        if (filters == null) return whereClause;

        String condition = "";
        for (FilterStatement.Statement each : filters.getStatements()) {
            String clause = "";
            String name = filters.getName() + "." + each.getName().trim();
            List<String> values = each.getValues();
            if (values.size() <= 1) {
                clause = values.get(0);
                condition = name.concat(each.getOpperator()).concat(" ? ");
                args.add(clause);
            } else {
                clause = name.concat(" IN (");

                for (int i = 0, length = values.size(); i < length; i++) {
                    clause += "?".concat((i < length - 1) ? ", " : "");

                    args.add(values.get(i));
                }
                clause += ")";
                condition = clause;
            }
            if (condition.length() > 0) {
                whereClause += (whereClause.equals("") ? " (" : " AND (").concat(condition).concat(")");
            }
        }

        // addAnd wraps a non-empty clause as " AND ... " so it can follow an existing condition;
        // an empty clause stays empty.
        if (addAnd && !whereClause.equals("")) {
            whereClause = " AND " + whereClause + " ";
        }

        return whereClause;
    }

    protected int updateTable(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        if (!tableExists(tableName)) return -1;
        return db.update(tableName, values, whereClause, whereArgs);
    }

    protected int insertRow(String tableName, String nullColumnHack, ContentValues values) {
        // insertOrThrow reports SQL errors as exceptions, so -1 here means only that the table is
        // missing.
        long result = tableExists(tableName) ? db.insertOrThrow(tableName, nullColumnHack, values) : -1;
        return ValueParser.longToInt(result, -1);
    }

    protected boolean tableExists(String storageName) {
        // Exactly one matching sqlite_master row means the table exists; an error while counting
        // counts as missing, and the cursor is closed either way.
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = ? AND name = ?;", new String[]{"table", storageName});
        try {
            return cursor.getCount() == 1;
        } catch (Exception e) {
            return false;
        } finally {
            cursor.close();
        }
    }

    // открыть базу данных
    public void open(String password) {
        SQLiteDatabase.loadLibs(MBSClient.getInstance());
        if (db == null || !db.isOpen()) {
            SQLiteOpenHelper helper = DatabaseHelper.getInstance();
            SharedPreferences.Editor editor = MBSClient.getInstance().getPreferences().edit();
            SharedPreferences preferences = MBSClient.getInstance().getPreferences();
            int interestingNumber = 0;
            int lastInterestingNumber = preferences.getInt("LAST_INTERESTING_NUMBER", 0);
            try {
                db = helper.getWritableDatabase(password);
            } catch (SQLiteException e) {
                // If the first open fails, the file is deleted and opening is retried once so the
                // helper can build a fresh database; a second failure leaves db null.
                deleteDatabaseFile();

                try {
                    db = helper.getWritableDatabase(password);
                } catch (SQLiteException sqLiteException) {
                    db = null;
                }
                // Counts consecutive recoveries: a stored 2 becomes 3 here, while a first-try
                // success writes 0; the recovery time goes to LAST_INTERESTING_ACTION.
                interestingNumber = lastInterestingNumber + 1;
                editor.putLong("LAST_INTERESTING_ACTION", System.currentTimeMillis());
            }

            // Handed to the client even when both attempts failed and db is null.
            MBSClient.getInstance().setDatabase(db);
            editor.putInt("LAST_INTERESTING_NUMBER", interestingNumber);
            editor.commit();
        }
    }

    /**
     * Same rule as deleteRows: false only for a missing table.
     */
    protected boolean updateRows(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        return updateTable(tableName, values, whereClause, whereArgs) >= 0;
    }
}
