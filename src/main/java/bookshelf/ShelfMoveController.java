package bookshelf;

import android.database.sqlite.SQLiteStatement;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;

import java.util.List;

import model.BookItem2;

/**
 * 书架文件夹操作: moves the selected shelf items into a folder, creates and renames folders. The
 * work runs off the main thread (MoveToFolderTask, RenameFolderTask) behind a progress dialog
 * whose cancel raises cancelled.
 */
public final class ShelfMoveController {
    /** Raised by the progress dialog's cancel; the move loop stops at its next check. */
    static volatile boolean cancelled;

    private ShelfMoveController() {
    }

    /** Moves the selected items into folder folderId (1: the shelf root). */
    public static void moveTo(int folderId, String folderName) {
        cancelled = false;
        APP.showProgressDialog("", new BatchCancelListener());
        new Thread(new MoveToFolderTask(folderId, folderName)).start();
    }

    /** A new folder named folderName, holding the selected items. */
    public static void createFolder(int folderId, String folderName) {
        cancelled = false;
        APP.showProgressDialog("", new BatchCancelListener());
        new Thread(new MoveToFolderTask(folderId < 1 ? folderId : -1, folderName)).start();
    }

    public static void renameFolder(int folderId, String newName) {
        cancelled = false;
        APP.showProgressDialog("", new ShelfCancelListener());
        new Thread(new RenameFolderTask(folderId, newName)).start();
    }

    /**
     * The shelf position (shelfItemOrder, shelfItemOrderInFolder) where moved or grouped items go:
     * that of the first selected root item, else that of the first root item, else the start
     * position the restore uses.
     */
    static int[] findInsertOrders(List<BookItem2> items) {
        BookItem2 anchor = null;
        if (items != null) {
            for (BookItem2 item : items) {
                if (item.selected && item.shelfOrder >= 0 && item.itemType != BookItem2.ITEM_TYPE_IN_FOLDER) {
                    anchor = item;
                    break;
                }
            }
        }
        if (anchor == null) {
            for (BookItem2 item : BookShelfManager.getInstance().getAllItems()) {
                if (item.shelfOrder >= 0) {
                    anchor = item;
                    break;
                }
            }
        }
        if (anchor == null) {
            return new int[]{1000000, -1};
        }
        return new int[]{(int) anchor.shelfOrder, (int) anchor.shelfOrderInFolder};
    }

    /**
     * Puts one book into folder folderId: booklist (class, ext_int3) and its shelfitem row. A book
     * without a shelfitem row gets one.
     */
    static void updateShelfItem(SQLiteStatement bookStmt, SQLiteStatement shelfStmt, long bookId, int folderId,
                                String folderName, int itemType, int order, int orderInFolder) {
        bookStmt.clearBindings();
        bookStmt.bindString(1, folderName == null ? "" : folderName);
        bookStmt.bindLong(2, folderId);
        bookStmt.bindLong(3, bookId);
        bookStmt.executeUpdateDelete();

        shelfStmt.clearBindings();
        shelfStmt.bindLong(1, itemType);
        shelfStmt.bindLong(2, order);
        shelfStmt.bindLong(3, orderInFolder);
        shelfStmt.bindString(4, folderName == null ? "" : folderName);
        shelfStmt.bindString(5, String.valueOf(folderId));
        shelfStmt.bindLong(6, bookId);
        if (shelfStmt.executeUpdateDelete() == 0) {
            SQLiteStatement insert = DBAdapter.getInstance().compileStatement(
                    "insert into shelfitem (shelfItemId, shelfItemType, shelfItemOrder, shelfItemOrderInFolder, shelfItemClass, item_ext_txt2) values (?,?,?,?,?,?);");
            insert.bindLong(1, bookId);
            insert.bindLong(2, itemType);
            insert.bindLong(3, order);
            insert.bindLong(4, orderInFolder);
            insert.bindString(5, folderName == null ? "" : folderName);
            insert.bindString(6, String.valueOf(folderId));
            try {
                insert.executeInsert();
            } finally {
                insert.close();
            }
        }
    }
}
