/*
 * Opens the encrypted database and seeds it from XML assets. onCreate parses each .xml file under
 * the tables asset folder into a TableRecord whose table is dropped, recreated and filled. It also
 * drops the table named by each file under dynamic_structures. The helper is a lazily built
 * singleton whose version is the app's version code, so a higher code triggers onUpgrade, which
 * clears preferences and reruns onCreate.
 */
package app.db;

import android.content.ContentValues;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.text.TextUtils;

import app.xml.StructureParser;
import app.xml.TableXmlHandler;

import com.valritix.mbcphone.application.MBSClient;
import com.valritix.mbcphone.structures.TableRecord;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static DatabaseHelper instance;

    private DatabaseHelper() {
        super(MBSClient.getInstance(),
                DATABASE_NAME,
                null,
                MBSClient.getInstance().getVersionCode());
    }

    /**
     * Drops the singleton so the next getInstance builds a new helper; the old instance is not
     * closed here.
     */
    public static void reset() {
        instance = null;
    }

    public static DatabaseHelper getInstance() {
        if (instance == null) {
            instance = new DatabaseHelper();
        }
        return instance;
    }

    private static final String TABLES = "tables";
    private static final String DYNAMIC_STRUCTURES = "dynamic_structures";
    static final String DATABASE_NAME = "MBSClient.sdb";

    // получить список файлов, пригодных для чтения структур
    private ArrayList<String> listXmlFiles(
            AssetManager manager,
            String path
    ) throws IOException {
        // Stays null when the folder lists nothing, and onCreate then skips that folder; otherwise
        // it holds only names ending in .xml.
        ArrayList<String> files = null;
        String[] list = manager.list(path);
        if (list.length > 0) {
            files = new ArrayList<String>();
            for (String each : list) {
                final String extension = ".xml";
                // Equivalent to an ends-with test: "a.xml" passes, while ".xml" alone and "a.XML"
                // do not.
                if (each.length() > extension.length()
                        && each.indexOf(extension, each.length() - extension.length()) != -1) {
                    files.add(each);
                }
            }
        }
        return files;
    }

    /**
     * Same query as BaseDao.tableExists, but run on the database handed in, as onCreate must do
     * before open() hands the handle to the client.
     */
    private boolean hasTable(SQLiteDatabase db, String name) {
        Cursor cursor = db.rawQuery(
                "SELECT name FROM sqlite_master WHERE type = ? AND name = ?;",
                new String[]{"table", name}
        );

        try {
            return cursor.getCount() == 1;
        } catch (Exception e) {
            return false;
        } finally {
            cursor.close();
        }
    }

    // создать таблицу
    public boolean createTable(SQLiteDatabase db, TableRecord table) {
        try {
            String tableName = table.getSource();
            String fields = table.getName();

            // getSource is used as the table name and getName as the column definition text; for
            // example, source Users with name "ID INTEGER, Name TEXT" runs CREATE TABLE Users (ID
            // INTEGER, Name TEXT).
            if (!TextUtils.isEmpty(tableName)
                    && !TextUtils.isEmpty(fields)
                    && !hasTable(db, tableName)) {
                db.execSQL("CREATE TABLE " + tableName + " (" + fields + ")");
            }
            // True also when creation was skipped for an empty part or an existing table; false
            // only when an exception was thrown.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // вставка строк в таблицу
    public void insertRows(SQLiteDatabase db, TableRecord table) {
        if (table.getRows() == null || table.getRows().size() == 0) {
            return;
        }

        for (ContentValues each : table.getRows()) {
            db.insert(table.getSource(), null, each);
        }
    }

    // вставка строк в таблицу
    public void insertMissingRows(
            SQLiteDatabase db,
            TableRecord table,
            ContentValues referenceValues
    ) {
        for (ContentValues each : table.getRows()) {
            // Reference values come first, and the row's own values overwrite any key they share.
            ContentValues values = new ContentValues(referenceValues);
            values.putAll(each);

            Set<Map.Entry<String, Object>> items = values.valueSet();
            String source = table.getSource();

            String selection = "";
            String[] selectionArgs = new String[items.size()];

            int lastIndex = items.size() - 1;
            int index = 0;
            // Every merged column becomes an equality test joined by And; for example, DocName=X
            // and StatusID=2 give "DocName = ? And StatusID = ?" with args X and 2, compared as
            // their String.valueOf text.
            for (Map.Entry<String, Object> item : items) {
                selection = selection.concat(item.getKey()).concat(" = ?");
                if (index < lastIndex) {
                    selection = selection.concat(" And ");
                }
                selectionArgs[index++] = String.valueOf(item.getValue());
            }

            // Selecting the constant 1 only tests whether some row matches every column, without
            // reading its data, and a row is inserted only when none does.
            Cursor cursor = db.query(
                    source,
                    new String[] {"1"},
                    selection,
                    selectionArgs,
                    null,
                    null,
                    null
            );

            try {
                if (cursor.getCount() == 0) {
                    db.insert(source, null, values);
                }
            } finally {
                cursor.close();
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // An exception from any file stops all files after it and is swallowed by the outer
            // catch, so opening the database still continues.
            AssetManager manager = MBSClient.getInstance().getAssets();
            // Listing the xml documents
            ArrayList<String> tableFiles = listXmlFiles(manager, TABLES);
            ArrayList<String> dynamicUiFiles = listXmlFiles(manager, DYNAMIC_STRUCTURES);

            SAXParserFactory factory = SAXParserFactory.newInstance();
            // TableXmlHandler and StructureParser match elements by their local name, which a
            // parser fills only when it is namespace aware.
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            TableXmlHandler tableHandler = new TableXmlHandler();
            InputStream inputStream;

            if (tableFiles != null) {
                for (String each : tableFiles) {
                    // One parser and one handler serve every file, and the table read from each
                    // file is used before the next parse.
                    inputStream = manager.open(TABLES + "/" + each); // open one of the file from array
                    try {
                        parser.parse(inputStream, tableHandler);
                    } finally {
                        inputStream.close();
                    }
                    // Dropping first makes onCreate repeatable from onUpgrade: each asset table is
                    // rebuilt from its XML rather than kept with old rows.
                    db.execSQL("DROP TABLE IF EXISTS "
                            + tableHandler.getTable().getSource());
                    createTable(db, tableHandler.getTable());
                    insertRows(db, tableHandler.getTable());
                }
            }

            if (dynamicUiFiles != null) {
                StructureParser structureParser = new StructureParser();
                for (String each : dynamicUiFiles) {
                    inputStream = manager.open(DYNAMIC_STRUCTURES + "/" + each); // open one of the file from array
                    try {
                        parser.parse(inputStream, structureParser);
                    } finally {
                        inputStream.close();
                    }
                    // Only the table named by the structure's schema source is dropped; nothing is
                    // created for it here.
                    String sourceName = structureParser.getStructure().getSchemaText().getSource();

                    if (!TextUtils.isEmpty(sourceName)) {
                        db.execSQL("DROP TABLE IF EXISTS "
                                + sourceName);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Preferences are cleared before onCreate rebuilds the asset tables.
        MBSClient.getInstance().clearPreferences();
        onCreate(db);
    }
}
