/*
 * Deletes the first shelf book through BookShelfOperator. It checks that the manager's list and
 * the database count both drop to the one remaining book. The ShelfDb rule opens and resets the
 * shelf before the test and closes the database after.
 */
package bookshelf;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.torbedor.iReader.DB.DBAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * Deleting from the shelf removes the book's rows; the other books stay.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookShelfOperatorTest {

    @Rule
    public final ExternalResource mShelf = ShelfDb.rule();

    @Test
    public void deletesTheSelectedBook() {
        ShelfDb.addBook("A", "/books/a.txt", 1000000);
        ShelfDb.addBook("B", "/books/b.txt", 1000001);
        BookShelfManager manager = BookShelfManager.getInstance();
        manager.loadBooks();

        // delete is called directly with a one-book list, so no edit mode or selection is set up
        // first.
        new BookShelfOperator(null).delete(Arrays.asList(manager.getBook(false, 0)), false);

        assertEquals(1, manager.getCount(false));
        assertEquals("B", manager.getBook(false, 0).name);
        // The database count confirms the row is gone from storage, not only from the manager's
        // list.
        assertEquals(1, DBAdapter.getInstance().queryALLBookCount());
    }
}
