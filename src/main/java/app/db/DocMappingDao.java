/*
 * Replaces the mapping rows stored for one document in three tables: category to status IDs, page
 * to categories with their order, and status ID to actions with flag columns. Each save method
 * runs the same sequence inside one transaction: delete every row whose DocName matches, insert
 * one row per mapped value, then mark success. Any exception rolls the whole replacement back and
 * is logged with the document name instead of being thrown to the caller.
 */
package app.db;

import android.content.ContentValues;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;

import app.model.DocAction;
import app.model.ListItem;

/* управление данными о связях и сопоставлении ссылок документов с данными */
public class DocMappingDao extends BaseDao {

    /**
     * Each status ID in each category list becomes one row; for example, {Paid: [1, 2]} for doc D
     * gives rows (D, Paid, 1) and (D, Paid, 2).
     */
    public void saveCategoryStatusMapping(String docName, HashMap<String, ArrayList<Integer>> map) {
        db.beginTransaction();
        try {
            String whereClause = "DocName = ?";
            String[] whereArgs = new String[]{docName};

            deleteRows("CategoryStatusDocMapping", whereClause, whereArgs);
            // Success is marked only after every insert, so an exception rolls back the delete
            // together with every insert that finished before it.

            for (String categoryName: map.keySet()) {
                // A null list for a key throws here and so rolls back the whole save.
                for (int statusId: map.get(categoryName)) {
                    ContentValues values = new ContentValues();
                    values.put("DocName", docName);
                    values.put("CategoryName", categoryName);
                    values.put("StatusID", statusId);

                    // A missing table does not throw: deleteRows and insertRow return false or -1,
                    // so the transaction is still marked successful with nothing written.
                    insertRow("CategoryStatusDocMapping", "ID", values);
                }
            }
            // Reached only when every insert returned without throwing.
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            // Exceptions are logged after the rollback. Ending the transaction here makes
            // inTransaction false, so finally does not end it a second time.
            if (db.inTransaction())
            {
                db.endTransaction();
            }
            Log.w("DocMappingDao", "Mapping of " + docName + " not saved", e);
        }
        finally
        {
            if (db.inTransaction())
            {
                db.endTransaction();
            }
        }
    }

    /**
     * Each ListItem becomes one row holding its page name, its title as CategoryName and its
     * priority as OrderOnPage.
     */
    public void savePageCategoryMapping(String docName, HashMap<String, ArrayList<ListItem>> map) {
        db.beginTransaction();
        try {
            String whereClause = "DocName = ?";
            String[] whereArgs = new String[]{docName};

            deleteRows("PageCategoryDocMapping", whereClause, whereArgs);

            for (String pageName: map.keySet()) {
                for (ListItem item: map.get(pageName)) {
                    ContentValues values = new ContentValues();
                    values.put("DocName", docName);
                    values.put("CategoryName", item.getTitle());
                    values.put("OrderOnPage", item.getPriority());
                    values.put("PageName", pageName);

                    insertRow("PageCategoryDocMapping", "ID", values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e)
        {
            if (db.inTransaction())
            {
                db.endTransaction();
            }
            Log.w("DocMappingDao", "Mapping of " + docName + " not saved", e);
        }
        finally
        {
            if (db.inTransaction())
            {
                db.endTransaction();
            }
        }
    }

    public void saveStatusActionMapping(String docName, SparseArray<ArrayList<DocAction>> actionsByStatus) {
        db.beginTransaction();
        try {
            String whereClause = "DocName = ?";
            String[] whereArgs = new String[]{docName};

            deleteRows("StatusActionDocMapping", whereClause, whereArgs);

            int key;
            // Status IDs are read by index with keyAt, since a SparseArray is not iterable by key.
            for (int j = 0; j < actionsByStatus.size(); ++j) {
                key = actionsByStatus.keyAt(j);
                for (DocAction action: actionsByStatus.get(key)) {
                    ContentValues values = new ContentValues();
                    values.put("DocName", docName);
                    values.put("StatusID", key);
                    values.put("ActionName", action.getAction());

                    // Flag columns get "1" only for true flags: isHidden sets IsMain, isPending
                    // sets NoViewForm and isSigned sets NoEditForm; false flags are left out of
                    // the insert.
                    if (action.isHidden()) {
                        values.put("IsMain", "1");
                    }

                    if (action.isPending()) {
                        values.put("NoViewForm", "1");
                    }

                    if (action.isSigned()) {
                        values.put("NoEditForm", "1");
                    }

                    insertRow("StatusActionDocMapping", "ID", values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e)
        {
            if (db.inTransaction())
            {
                db.endTransaction();
            }
            Log.w("DocMappingDao", "Mapping of " + docName + " not saved", e);
        }
        finally
        {
            if (db.inTransaction())
            {
                db.endTransaction();
            }
        }
    }
}
