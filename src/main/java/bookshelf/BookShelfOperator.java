/*
 * Deletes shelf books on a background thread. attach or deleteSelected picks the items. delete
 * replaces each folder by its children and removes every book's booklist and shelfitem rows in one
 * transaction. It then drops emptied folders, clears the selection, reloads BookShelfManager and
 * posts MSG_DELETE_FINISH to the handler given at construction. mCancelled is shared between the
 * caller's thread and the worker: deleteSelected clears it before starting, and cancel() sets it
 * so the loop stops before its next book.
 */
package bookshelf;

import android.database.sqlite.SQLiteStatement;
import android.os.Handler;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.search.BookSearchManager;
import com.torbedor.iReader.tools.FILE;

import java.util.ArrayList;
import java.util.List;

import model.BookItem2;

/**
 * 书架删除: removes shelf books (a folder with all its books) from the booklist and shelfitem
 * tables on a worker thread, then reloads the shelf and tells the screen's handler with
 * MSG_DELETE_FINISH. cancel() stops before the next book.
 */
public class BookShelfOperator {
    /**
     * The what of the message sent after every delete run, also after a cancel or a failed
     * transaction; the screen's handler has to compare against this value.
     */
    public static final int MSG_DELETE_FINISH = 920037;

    private final Handler mHandler;
    /**
     * Volatile so the worker sees a cancel() made on another thread at its next loop check.
     */
    private volatile boolean mCancelled;

    public BookShelfOperator(Handler handler) {
        mHandler = handler;
    }

    /**
     * Deletes selectedBook, or with none the selected items of bookList.
     */
    public void attach(BookItem2 selectedBook, List<BookItem2> bookList) {
        List<BookItem2> books = new ArrayList<BookItem2>();
        // selectedBook wins over bookList. With both null the list stays empty, and because it is
        // not null, deleteSelected deletes nothing rather than collecting the shelf's selection;
        // it still reloads the shelf and sends MSG_DELETE_FINISH.
        if (selectedBook != null) {
            books.add(selectedBook);
        } else if (bookList != null) {
            for (BookItem2 item : bookList) {
                if (item.selected) {
                    books.add(item);
                }
            }
        }
        deleteSelected(books, false);
    }

    /**
     * Deletes books, or with null the selected items of the whole shelf; deleteFile also removes
     * the book files.
     */
    public void deleteSelected(List<BookItem2> books, final boolean deleteFile) {
        mCancelled = false;
        // The targets are chosen on the caller's thread, so the shelf's selection is read before
        // the worker starts.
        final List<BookItem2> targets = books != null ? books : collectSelected();
        new Thread(new Runnable() {
            @Override
            public void run() {
                delete(targets, deleteFile);
            }
        }).start();
    }

    /**
     * A selected item is taken as it is, a folder together with its children; only an unselected
     * folder's selected children are taken one by one. E.g. a selected folder F holding a and b,
     * plus a selected book c, gives [F, c], which delete turns into [a, b, c].
     */
    private static List<BookItem2> collectSelected() {
        List<BookItem2> books = new ArrayList<BookItem2>();
        for (BookItem2 item : BookShelfManager.getInstance().getAllItems()) {
            if (item.selected) {
                books.add(item);
            } else if (item.children != null) {
                for (BookItem2 child : item.children) {
                    if (child.selected) {
                        books.add(child);
                    }
                }
            }
        }
        return books;
    }

    void delete(List<BookItem2> books, boolean deleteFile) {
        List<BookItem2> flat = new ArrayList<BookItem2>();
        for (BookItem2 item : books) {
            // A folder is not deleted as a row here; its children are, and clearFolderNull
            // afterwards removes its place once no book is left in it.
            if (item.isFolder()) {
                if (item.children != null) {
                    flat.addAll(item.children);
                }
            } else {
                flat.add(item);
            }
        }
        DBAdapter.getInstance().beginTransaction();
        SQLiteStatement shelfStmt = null;
        try {
            // Compiled once and rebound for each book; after DBAdapter.deleteBook has removed the
            // non-folder places, this removes any shelfitem row still carrying the book's id,
            // whatever its type.
            shelfStmt = DBAdapter.getInstance().compileStatement("delete from shelfitem where shelfItemId = ?;");
            for (BookItem2 book : flat) {
                if (mCancelled) {
                    break;
                }
                DBAdapter.getInstance().deleteBook(book.id);
                shelfStmt.clearBindings();
                shelfStmt.bindLong(1, book.id);
                shelfStmt.executeUpdateDelete();
                // A book without a file path has no search result or file to remove.
                if (!TextUtils.isEmpty(book.filePath)) {
                    BookSearchManager.getInstance().removeResult(book.filePath);
                    if (deleteFile) {
                        FILE.delete(book.filePath);
                    }
                }
            }
            // books deleted before a cancel stay deleted
            DBAdapter.getInstance().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (shelfStmt != null) {
                shelfStmt.close();
            }
            // Ending without setTransactionSuccessful, after an exception, rolls back every row
            // deleted in this run.
            DBAdapter.getInstance().endTransaction();
        }
        // These steps run whatever the transaction's outcome, so the shelf is reloaded and the
        // handler told even after a failure or a cancel.
        DBAdapter.getInstance().clearFolderNull();
        BookShelfManager.getInstance().deselectAll();
        BookShelfManager.getInstance().refresh();
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_DELETE_FINISH);
        }
    }

    public void cancel() {
        mCancelled = true;
    }
}
