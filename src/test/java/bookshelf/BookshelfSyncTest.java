/*
 * Tests cloud shelf restore. BookshelfSync.mergeBookshelf combines a cloud list parsed by fastjson
 * with a local list, and saveBookshelfToDb writes the result. The BookShelfManager then reports it
 * with no explicit loadBooks call. book() builds local entries whose path comes from the id, for
 * example 104 gives /books/104.txt. Each test runs inside the ShelfDb rule, which opens and resets
 * the shelf before the test and closes the database after.
 */
package bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;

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
 * Cloud restore: the cloud shelf (JSON) is cleaned and merged with the local one, written to the
 * database, and the shelf then lists it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookshelfSyncTest {

    @Rule
    public final ExternalResource mShelf = ShelfDb.rule();

    private static BookItem2 book(int bookId, String name) {
        BookItem2 book = new BookItem2();
        book.bookId = bookId;
        book.name = name;
        book.bookType = 1;
        book.filePath = "/books/" + bookId + ".txt";
        return book;
    }

    @Test
    public void mergesTheCloudShelfAndRestoresIt() {
        // Four cloud entries: book 101, which is also local; a zero-id entry without children; a
        // zero-id folder holding book 102; and book 103 of type 30.
        String cloud = "[{\"bookId\":101,\"name\":\"A\",\"bookType\":1},"
                + "{\"bookId\":0,\"name\":\"bad\"},"
                + "{\"bookId\":0,\"name\":\"收藏\",\"children\":[{\"bookId\":102,\"name\":\"B\",\"bookType\":1,\"filePath\":\"/books/102.txt\"}]},"
                + "{\"bookId\":103,\"name\":\"C\",\"bookType\":30}]";
        List<BookItem2> result = JSON.parseArray(cloud, BookItem2.class);
        List<BookItem2> local = new ArrayList<BookItem2>();
        local.add(book(101, "A-local"));
        local.add(book(104, "D"));

        // The merge yields three items. Local A-local replaces cloud A for id 101, the childless
        // zero-id entry and the type 30 book are gone, the folder stays, and local-only D follows
        // it.
        List<BookItem2> merged = BookshelfSync.mergeBookshelf(result, 0, local);
        assertEquals(3, merged.size());
        assertEquals("A-local", merged.get(0).name);
        assertTrue(merged.get(1).isFolder());
        assertEquals("D", merged.get(2).name);

        BookshelfSync.saveBookshelfToDb(merged);

        // No loadBooks precedes these reads, so the counts depend on the save leaving the manager
        // loaded.
        BookShelfManager manager = BookShelfManager.getInstance();
        assertEquals(3, manager.getCount(false));
        assertEquals("A-local", manager.getBook(false, 0).name);
        BookItem2 folder = manager.getBook(false, 1);
        assertTrue(folder.isFolder());
        // The cloud folder gave its title as name; after the restore it reads back as shelfName.
        assertEquals("收藏", folder.shelfName);
        assertEquals("B", folder.children.get(0).name);
        assertEquals(102, folder.children.get(0).bookId);
        assertEquals("D", manager.getBook(false, 2).name);
    }

    @Test
    public void restoresAnEmptyCloudShelfAndFreesTheDatabase() throws Exception {
        BookShelfManager manager = BookShelfManager.getInstance();
        assertEquals(0, manager.getCount(false));

        // the local shelf is empty, so the cloud shelf (empty too) replaces it
        List<BookItem2> merged = BookshelfSync.mergeBookshelf(JSON.parseArray("[]", BookItem2.class), 1, null);
        BookshelfSync.saveBookshelfToDb(merged);

        // a write of another thread (a book added after the restore) gets the database
        ShelfDb.writeFromAnotherThread(() -> ShelfDb.addBook("B", "/books/B.txt", 1000000));
        assertEquals(1, manager.getCount(false));
        assertEquals("B", manager.getBook(false, 0).name);
    }

    @Test
    public void restoresTwoCloudFoldersOfOneNameUnderTwoNames() {
        // Two folders, shelfId 2 and 3, carry the same name 收藏, each with one book.
        String cloud = "[{\"bookId\":0,\"shelfId\":2,\"shelfName\":\"收藏\",\"children\":[{\"bookId\":101,\"name\":\"A\",\"bookType\":1}]},"
                + "{\"bookId\":0,\"shelfId\":3,\"shelfName\":\"收藏\",\"children\":[{\"bookId\":102,\"name\":\"B\",\"bookType\":1}]}]";
        List<BookItem2> merged = BookshelfSync.mergeBookshelf(JSON.parseArray(cloud, BookItem2.class), 0, new ArrayList<BookItem2>());

        BookshelfSync.saveBookshelfToDb(merged);

        BookShelfManager manager = BookShelfManager.getInstance();
        assertEquals(2, manager.getCount(false));
        assertEquals("收藏", manager.getBook(false, 0).shelfName);
        // The second folder is saved as 收藏_1, so the two names stay distinct on the shelf.
        assertEquals("收藏_1", manager.getBook(false, 1).shelfName);
    }
}
