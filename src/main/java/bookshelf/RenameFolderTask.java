/*
 * Renames a shelf folder inside one database transaction. First, every shelfitem row whose
 * item_ext_txt2 equals the folder id gets the new shelfItemClass. Then, for each such row with
 * shelfItemType 3, the booklist row with that id gets the new class. If compiling or querying
 * throws, setTransactionSuccessful is skipped, and endTransaction rolls back. Whatever the
 * outcome, the progress dialog is hidden, BookShelfManager refreshes and message 920039 carries
 * the new name.
 */
package bookshelf;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;

final class RenameFolderTask implements Runnable {
    final int folderId;
    final String newName;
    RenameFolderTask(int folderId, String newName) {
        this.folderId = folderId;
        this.newName = newName;
    }

    public void run() {
        DBAdapter.getInstance().beginTransaction();
        try {
            String sql = String.format("update %s set %s=? where %s=? ;", new Object[]{"booklist", "class", "id"});

            String sql2 = String.format("update %s set %s=? where %s=? ;", new Object[]{"shelfitem", "shelfItemClass", "item_ext_txt2"});

            SQLiteStatement statement0 = DBAdapter.getInstance().compileStatement(sql);
            SQLiteStatement statement1 = DBAdapter.getInstance().compileStatement(sql2);
            sql = "select * from shelfitem where item_ext_txt2==  " + this.folderId;
            Cursor cursor = DBAdapter.getInstance().execRawQuery(sql);
            if (cursor != null)
                try {
                    // The shelfitem rename runs once, before walking the cursor; it changes
                    // shelfItemClass, not the item_ext_txt2 the cursor matched on.
                    statement1.clearBindings();
                    statement1.bindString(1, this.newName);
                    statement1.bindLong(2, this.folderId);
                    statement1.executeUpdateDelete();
                    int idIndex = cursor.getColumnIndex("shelfItemId");
                    int typeIndex = cursor.getColumnIndex("shelfItemType");
                    while (cursor.moveToNext()) {
                        int bookType = cursor.getInt(typeIndex);
                        // Only rows of type 3 have a matching booklist row updated;
                        // MoveToFolderTask passes type 3 for books it moves into a folder other
                        // than 1.
                        if (3 == bookType) {
                            int bookId = cursor.getInt(idIndex);
                            statement0.clearBindings();
                            statement0.bindString(1, this.newName);
                            statement0.bindLong(2, bookId);
                            statement0.executeUpdateDelete();
                        }
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null)
                        Util.close(cursor);
                }
            statement0.close();
            statement1.close();
            DBAdapter.getInstance().setTransactionSuccessful();
        } catch (Exception e) {
        }

        // Runs outside the try, so the transaction is ended even after a swallowed exception.
        DBAdapter.getInstance().endTransaction();
        APP.hideProgressDialog();
        BookShelfManager.getInstance().refresh();
        APP.sendMessage(920039, this.newName);
    }
}
