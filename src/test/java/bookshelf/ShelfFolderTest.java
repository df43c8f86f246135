package bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import model.BookItem2;

/**
 * Edit mode: the selected books go into a new folder, the folder is renamed, and its books go
 * back to the shelf, which drops the empty folder.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfFolderTest {

    @Rule
    public final ExternalResource mShelf = ShelfDb.rule();

    @Test
    public void createRenameAndEmptyAFolder() {
        ShelfDb.addBook("A", "/books/a.txt", 1000000);
        ShelfDb.addBook("B", "/books/b.txt", 1000001);
        ShelfDb.addBook("C", "/books/c.txt", 1000002);
        BookShelfManager manager = BookShelfManager.getInstance();
        manager.loadBooks();
        manager.setBookList(manager.getBooks(false));
        manager.addSelected(null, manager.getBook(false, 1));
        manager.addSelected(null, manager.getBook(false, 2));

        new MoveToFolderTask(-1, "小说").run();

        List<BookItem2> shelf = manager.getBooks(false);
        assertEquals(2, shelf.size());
        BookItem2 folder = shelf.get(0).isFolder() ? shelf.get(0) : shelf.get(1);
        assertTrue(folder.isFolder());
        assertEquals("小说", folder.shelfName);
        assertEquals(2, folder.children.size());
        assertTrue(folder.shelfId > BookShelfManager.ROOT_FOLDER_ID);

        new RenameFolderTask(folder.shelfId, "名著").run();
        manager.loadFolder(folder.shelfId);
        assertEquals(2, manager.getCount(true));
        BookItem2 renamed = manager.getFolders().get(0);
        assertEquals("名著", renamed.shelfName);

        // back to the shelf: both books of the folder, selected in the folder screen
        for (BookItem2 book : manager.getBooks(true)) {
            book.selected = true;
        }
        new MoveToFolderTask(BookShelfManager.ROOT_FOLDER_ID, "全部图书").run();
        manager.release();
        assertEquals(0, manager.getFolders().size());
        assertEquals(3, manager.getCount(false));
    }
}
