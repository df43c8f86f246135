/*
 * Drives the BookShelfManager singleton against rows written by ShelfDb.addBook. Loading lists
 * books by their shelf order. Edit-mode selection, select-all, deselect and keyword filtering then
 * change what the manager reports. The ShelfDb rule opens the database before each test and clears
 * the manager's list, selection, keyword and cache. It closes the database after, so one test's
 * selection or filter does not reach the next.
 */
package bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import model.BookItem2;

/**
 * The shelf lists the books the database holds, in shelf order; edit mode selects and search
 * filters them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookShelfManagerTest {

    @Rule
    public final ExternalResource mShelf = ShelfDb.rule();

    private static List<String> names(List<BookItem2> items) {
        List<String> names = new ArrayList<String>();
        for (BookItem2 item : items) {
            names.add(item.name);
        }
        return names;
    }

    @Test
    public void listsTheBooksOfTheDatabaseInShelfOrder() {
        // Books are added in order 1000002, 1000000, 1000001. The expected 红楼梦, 西游记, 三国演义
        // therefore shows that sorting follows the order column, not insertion.
        ShelfDb.addBook("三国演义", "/sdcard/books/sanguo.txt", 1000002);
        ShelfDb.addBook("红楼梦", "/sdcard/books/honglou.txt", 1000000);
        ShelfDb.addBook("西游记", "/sdcard/books/xiyou.txt", 1000001);

        BookShelfManager manager = BookShelfManager.getInstance();
        manager.loadBooks();

        List<BookItem2> books = manager.getBooks(false);
        assertEquals(3, manager.getCount(false));
        assertEquals("[红楼梦, 西游记, 三国演义]", names(books).toString());
        assertEquals("/sdcard/books/honglou.txt", manager.getBook(false, 0).filePath);
        assertFalse(manager.getBook(false, 0).isFolder());
    }

    @Test
    public void editModeSelectsAndSearchFilters() {
        ShelfDb.addBook("三国演义", "/sdcard/books/sanguo.txt", 1000000);
        ShelfDb.addBook("西游记", "/sdcard/books/xiyou.txt", 1000001);
        BookShelfManager manager = BookShelfManager.getInstance();
        manager.loadBooks();

        // Handing the shelf list to setBookList turns edit mode on, as the next assertion checks.
        manager.setBookList(manager.getBooks(false));
        assertTrue(manager.isEditMode());
        // One of two books is selected, so the count is 1 and not all are selected.
        manager.addSelected(manager.getBooks(false), manager.getBook(false, 1));
        assertEquals(1, manager.getSelectedCount());
        assertFalse(manager.isAllSelected());
        manager.selectAll();
        assertTrue(manager.isAllSelected());
        // deselectAll also leaves edit mode and resets the count to 0.
        manager.deselectAll();
        assertFalse(manager.isEditMode());
        assertEquals(0, manager.getSelectedCount());

        // The first call with a keyword returns true; the same keyword again returns false. Of the
        // two books, only 西游记 matches 西游.
        assertTrue(manager.filterKeyword("西游"));
        assertFalse(manager.filterKeyword("西游"));
        assertEquals("[西游记]", names(manager.getBooks(false)).toString());
        // Clearing the keyword shows both books again.
        manager.clearSearchKeyword();
        assertEquals(2, manager.getCount(false));
    }
}
