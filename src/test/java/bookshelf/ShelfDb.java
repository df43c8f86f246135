package bookshelf;

import android.content.ContentValues;

import com.torbedor.iReader.DB.DBAdapter;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;

/**
 * Shelf rows for the tests, written the way DBAdapter.insertBookFirst writes a book: a booklist
 * row and its place in shelfitem. Public, for the shelf tests of other packages.
 */
public final class ShelfDb {
    private ShelfDb() {
    }

    static void open() {
        DBAdapter.getInstance().open(RuntimeEnvironment.getApplication());
        BookShelfManager.getInstance().release();
        BookShelfManager.getInstance().deselectAll();
        BookShelfManager.getInstance().clearSearchKeyword();
        BookShelfManager.getInstance().clearCache();
    }

    static void close() {
        DBAdapter.getInstance().close();
    }

    /** Opens the shelf's database before each test and closes it after. */
    static ExternalResource rule() {
        return new ExternalResource() {
            @Override
            protected void before() {
                open();
            }

            @Override
            protected void after() {
                close();
            }
        };
    }

    /** Runs a write on another thread; it fails when the write still waits for the database after 5 s. */
    static void writeFromAnotherThread(Runnable write) throws InterruptedException {
        Thread writer = new Thread(write);
        writer.setDaemon(true);
        writer.start();
        writer.join(5000);
        assertFalse(writer.isAlive());
    }

    public static long addBook(String name, String path, int order) {
        ContentValues book = new ContentValues();
        book.put("name", name);
        book.put("path", path);
        book.put("type", 1);
        book.put("shelfhide", 0);
        long id = DBAdapter.getInstance().insert("booklist", null, book);
        ContentValues shelf = new ContentValues();
        shelf.put("shelfItemId", id);
        shelf.put("shelfItemType", 1);
        shelf.put("shelfItemOrder", order);
        shelf.put("shelfItemOrderInFolder", -1);
        shelf.put("shelfItemClass", "书架");
        shelf.put("item_ext_txt2", "1");
        DBAdapter.getInstance().insert("shelfitem", null, shelf);
        return id;
    }
}
