/*
 * Moves every selected shelf item into a folder within one database transaction. When the target
 * id is below 1, it first creates a new folder row. A selected book is moved directly, while a
 * selected folder contributes only its children. Each moved book is written through
 * ShelfMoveController.updateShelfItem with a computed in-folder order and shelf order. The shared
 * ShelfMoveController.cancelled flag is polled per item, and once set the transaction is left
 * uncommitted. Afterwards the transaction is always ended, then clearFolderNull runs, the progress
 * dialog hides, BookShelfManager refreshes and 920038 is sent. The success toast appears only
 * after a commit.
 */
package bookshelf;

import android.database.sqlite.SQLiteStatement;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;
import com.torbedor.read.iReader.plugin.R;

import java.util.concurrent.CopyOnWriteArrayList;

import model.BookItem2;

final class MoveToFolderTask implements Runnable {
    final int targetFolderId;
    /**
     * Holds the folder name given to the constructor. It names a newly created folder row and is
     * passed to updateShelfItem for each moved item.
     */
    final String bookName;
    MoveToFolderTask(int folderId, String folderName) {
        this.targetFolderId = folderId;
        this.bookName = folderName;
    }

    public void run() {
        boolean moved = false;
        DBAdapter.getInstance().beginTransaction();
        try {
            CopyOnWriteArrayList<BookItem2> items = BookShelfManager.getInstance().getCurrentItems();
            // When the current list is empty, the whole shelf list is scanned for selected items
            // instead.
            if (items.size() == 0)
                items = BookShelfManager.getInstance().getAllItems();
            int targetFolderId = this.targetFolderId;
            boolean sortByOrder = false;
            int bookType = 1;
            // An id below 1 creates a folder: a fresh id from newFolderId and a 12-column
            // shelfitem row. Only the first seven columns are bound, so the rest are inserted as
            // NULL, the SQLite default for unbound parameters.
            if (targetFolderId < 1) {
                // 新建文件夹
                targetFolderId = BookShelfManager.getInstance().newFolderId();

                String sql = String.format("insert into %s values (?,?,?,?,?,?,?,?,?,?,?,?);", new Object[]{"shelfitem"});
                SQLiteStatement insertStmt = DBAdapter.getInstance().compileStatement(sql);
                // The pair from findInsertOrders fills the new row's third and fourth columns.
                int[] index = ShelfMoveController.findInsertOrders(items);
                insertStmt.bindLong(1, -1L);
                insertStmt.bindLong(2, 2L);
                insertStmt.bindLong(3, index[0]);
                insertStmt.bindLong(4, index[1]);
                insertStmt.bindString(5, this.bookName);
                insertStmt.bindString(6, SearchLocalBookUtil.getPinYin(this.bookName));
                insertStmt.bindString(7, String.valueOf(targetFolderId));

                insertStmt.executeInsert();
                insertStmt.close();
            } else {
                targetFolderId = this.targetFolderId;
            }

            // The booklist row gets class and ext_int3, and the shelfitem row gets type, both
            // orders, class and item_ext_txt2, keyed by shelfItemId. Both statements are compiled
            // once and reused for every item.
            String updateBookSql = String.format("update %s set %s=?,%s=? where %s=? ;", new Object[]{"booklist", "class", "ext_int3", "id"});

            String updateShelfSql = String.format("update %s set %s=?,%s=?,%s=?,%s=?,%s=? where %s=? ;", new Object[]{"shelfitem", "shelfItemType", "shelfItemOrder", "shelfItemOrderInFolder", "shelfItemClass", "item_ext_txt2", "shelfItemId"});

            SQLiteStatement bookStmt = DBAdapter.getInstance().compileStatement(updateBookSql);
            SQLiteStatement shelfStmt = DBAdapter.getInstance().compileStatement(updateShelfSql);

            int bookOrder = 0;
            int folderOrder = 0;
            int step;
            // Target id 1 uses ordered placement. Every item shares bookOrder as its in-folder
            // order and takes a running folderOrder as its shelf order, which advances by step
            // after each item.
            if (targetFolderId == 1) {
                int[] maxOrders = ShelfMoveController.findInsertOrders(items);
                bookOrder = maxOrders[0];
                folderOrder = maxOrders[1];
                // A second order of -1 starts the run below the smallest valid second order,
                // leaving 10 per selected item plus 10. Example: a minimum of 500 with 3 selected
                // gives 460, so the items get 460, 470 and 480.
                if (folderOrder == -1) {
                    folderOrder = DBAdapter.getInstance().queryMinValidSecOrder(bookOrder);
                    folderOrder -= BookShelfManager.getInstance().getSelectedCount() * 10 + 10;
                    step = 10;
                } else {
                    // Otherwise the start is the minimum valid second order less (selected count +
                    // 1), used only if it exceeds folderOrder. Example: minimum 50, 4 selected and
                    // folderOrder 40 give 45, 46, 47 and 48.
                    int minSecondOrder = DBAdapter.getInstance().queryMinValidSecOrder(bookOrder, folderOrder);

                    minSecondOrder -= BookShelfManager.getInstance().getSelectedCount() * 1 + 1;
                    if (minSecondOrder > folderOrder) {
                        step = 1;
                        folderOrder = minSecondOrder;
                    } else {
                        step = 1;
                    }
                }
                sortByOrder = true;
            } else {
                // Any other folder appends after its last in-folder order. Books get consecutive
                // shelf orders from last+1, in-folder order -1, and type 3.
                bookOrder = DBAdapter.getInstance().queryLastOrderInFolder(targetFolderId);
                bookOrder++;
                step = 1;
                bookType = 3;
            }
            for (BookItem2 item : items) {
                // A cancel leaves the loop, so setTransactionSuccessful is not reached.
                if (ShelfMoveController.cancelled)
                    break;
                BookItem2 book = item;
                if (!book.selected)
                    continue;
                // The folder entry itself is not updated; only its children are, each with the
                // next order.
                if (book.isFolder()) {
                    if (book.children != null) {
                        for (BookItem2 b : book.children) {
                            if (ShelfMoveController.cancelled)
                                break;
                            long bookId = b.id;
                            String bookName = this.bookName;
                            int orderInFolder;
                            if (sortByOrder) {
                                orderInFolder = bookOrder;
                            } else {
                                orderInFolder = -1;
                            }
                            int orderToShelf;
                            if (sortByOrder) {
                                orderToShelf = folderOrder;
                            } else {
                                orderToShelf = bookOrder;
                                bookOrder++;
                            }
                            ShelfMoveController.updateShelfItem(bookStmt, shelfStmt, bookId, targetFolderId, bookName, bookType, orderInFolder, orderToShelf);
                            if (sortByOrder) {
                                folderOrder += step;
                            }
                        }
                    }
                    continue;
                }
                long bookId = book.id;
                String bookName = this.bookName;
                int orderInFolder;
                int orderToShelf;
                if (sortByOrder) {
                    orderInFolder = bookOrder;
                } else {
                    orderInFolder = -1;
                }
                if (sortByOrder) {
                    orderToShelf = folderOrder;
                } else {
                    orderToShelf = bookOrder;
                    bookOrder++;
                }
                ShelfMoveController.updateShelfItem(bookStmt, shelfStmt, bookId, targetFolderId, bookName, bookType, orderInFolder, orderToShelf);
                if (sortByOrder) {
                    folderOrder += step;
                }
            }
            bookStmt.close();
            shelfStmt.close();
            // The flag is checked again here, so a cancel arriving after the last item still
            // prevents the commit.
            if (!ShelfMoveController.cancelled) {
                DBAdapter.getInstance().setTransactionSuccessful();
                moved = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached after a caught exception too, so the transaction always ends; without the
        // success mark it rolls back.
        DBAdapter.getInstance().endTransaction();
        DBAdapter.getInstance().clearFolderNull();
        APP.hideProgressDialog();
        if (moved)
            APP.showToast(R.string.bookshelf_moveto_success);
        BookShelfManager.getInstance().refresh();
        APP.sendEmptyMessage(920038);
    }
}
