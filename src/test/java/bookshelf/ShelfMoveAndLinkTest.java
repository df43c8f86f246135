/*
 * Exercises three shelf flows: a book moved into a folder through the move-to screen's presenter
 * and adapter, a move cancelled beforehand, and a book-delete deep link. add() records each new
 * row id. tearDown deletes those rows, resets ShelfMoveController.cancelled and the manager's list
 * and selection, then closes the database. Moves and deletes finish on other threads. waitFor
 * therefore polls a condition while idling the main looper, and only then do the assertions run.
 */
package bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.DeepLinkHandler;
import com.torbedor.iReader.bookshelf.ui.fragment.BookShelfMoveToFragment;
import com.torbedor.iReader.bookshelf.ui.widget.BookShelfItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.bookshelf.presenter.BookShelfMoveToPresenter;
import app.shelf.list.FolderMoveAdapter;
import model.BookItem2;

/**
 * The move-to screen puts the selected book into the folder tapped there; a deep link deletes
 * the books it names from the shelf.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfMoveAndLinkTest {
    /**
     * Holds the row ids of books this test added, so tearDown can delete them. JUnit builds a new
     * test object per method, so the list starts empty each time.
     */
    private final List<Long> mAdded = new ArrayList<Long>();

    @Before
    public void setUp() {
        // ShelfDb.open is called directly instead of through the rule, so tearDown can delete its
        // rows before closing the database.
        ShelfDb.open();
    }

    @After
    public void tearDown() {
        // The flag is static, so it is reset here to keep the cancel test's setting out of later
        // tests.
        ShelfMoveController.cancelled = false;
        for (long id : mAdded) {
            DBAdapter.getInstance().deleteBook(id);
        }
        DBAdapter.getInstance().clearFolderNull();
        BookShelfManager.getInstance().release();
        BookShelfManager.getInstance().deselectAll();
        ShelfDb.close();
    }

    private long add(String name, int order) {
        long id = ShelfDb.addBook(name, "/books/" + name + ".txt", order);
        mAdded.add(id);
        return id;
    }

    /** A book of the book store: the deep link names it by its server book id. */
    private void addStoreBook(String name, int order, int serverId) {
        // addBook writes no bookid, so the row first gets its local id. Its bookid column is then
        // set to the server id that the link will use.
        long id = add(name, order);
        ContentValues values = new ContentValues();
        values.put("bookid", serverId);
        DBAdapter.getInstance().update("booklist", values, "id=?", new String[]{String.valueOf(id)});
    }

    /** The move and the delete run on a thread of their own. */
    private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Polls up to 100 times, 50 ms apart, about 5 s in all. It returns quietly on timeout, so
        // the assertion after each call reports the failure.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void movesTheSelectedBookIntoTheTappedFolder() throws Exception {
        add("A", 1000000);
        add("B", 1000001);
        add("C", 1000002);
        final BookShelfManager manager = BookShelfManager.getInstance();
        manager.loadBooks();
        manager.setBookList(manager.getBooks(false));
        // Puts A alone into a new folder 小说, leaving B, C and the folder on the shelf.
        manager.addSelected(null, manager.getBook(false, 0));
        new MoveToFolderTask(-1, "小说").run();
        // The list is handed over again after the move. B is found by name, skipping folders,
        // because the move shifted the indexes.
        manager.setBookList(manager.getBooks(false));
        for (BookItem2 item : manager.getBooks(false)) {
            if (!item.isFolder() && "B".equals(item.name)) {
                manager.addSelected(null, item);
            }
        }

        // what onMoveToClick gives the screen from the shelf's edit bar
        Bundle bundle = new Bundle();
        // Arguments name the root as the current folder and a cover width of 100.
        bundle.putInt(BookShelfMoveToPresenter.KEY_CUR_FOLDER_ID, BookShelfManager.ROOT_FOLDER_ID);
        bundle.putInt(BookShelfMoveToPresenter.KEY_BOOKCOVER_WIDTH, 100);
        BookShelfMoveToFragment fragment = new BookShelfMoveToFragment();
        fragment.setArguments(bundle);
        BookShelfMoveToPresenter presenter = fragment.getPresenter();
        // onCreate is called by hand, without attaching the fragment. This leaves the presenter's
        // bookCoverWidth and moveToListener ready for the adapter.
        presenter.onCreate(null);
        FolderMoveAdapter adapter = new FolderMoveAdapter(RuntimeEnvironment.getApplication(),
                presenter.bookCoverWidth, 0, 140, 1, presenter.moveToListener);
        // Two items are listed. The test binds position 1, and tapping its cover reaches the move
        // through moveToListener.
        assertEquals(2, adapter.getItemCount());
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(
                new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(1));
        adapter.onBindViewHolder(holder, 1);
        ((BookShelfItemView) holder.itemView).cover.performClick();

        // Waits until the one folder holds A and B.
        waitFor(() -> manager.getFolders().size() == 1 && manager.getFolders().get(0).children.size() == 2);
        assertEquals(1, manager.getFolders().size());
        BookItem2 folder = manager.getFolders().get(0);
        assertEquals("小说", folder.shelfName);
        assertEquals(2, folder.children.size());
        // The shelf now shows C and the folder.
        assertEquals(2, manager.getCount(false));
    }

    @Test
    public void cancelledMoveKeepsTheShelfAndFreesTheDatabase() throws Exception {
        add("A", 1000000);
        add("B", 1000001);
        BookShelfManager manager = BookShelfManager.getInstance();
        manager.loadBooks();
        manager.setBookList(manager.getBooks(false));
        manager.addSelected(null, manager.getBook(false, 0));

        // the progress dialog's cancel, then the move into a new folder
        new BatchCancelListener().onCancel(null);
        // cancelled is set before the task runs, so the move creates no folder, as the checks
        // after the reload confirm.
        new MoveToFolderTask(-1, "小说").run();

        // a write of another thread (a book added while the shelf shows) gets the database
        ShelfDb.writeFromAnotherThread(() -> add("C", 1000002));
        // After the reload, no folder exists and all three books, including C from the other
        // thread, are on the shelf.
        manager.loadBooks();
        assertEquals(0, manager.getFolders().size());
        assertEquals(3, manager.getCount(false));
    }

    @Test
    public void deepLinkDeletesTheNamedBooks() throws Exception {
        // The link names A and C by server id; B must stay.
        addStoreBook("A", 1000000, 11861);
        addStoreBook("B", 1000001, 11862);
        addStoreBook("C", 1000002, 11863);
        final int before = DBAdapter.getInstance().queryALLBookCount();
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(DeepLinkHandler.SCHEMES[0] + "://open/bookdel?bookids=11861,11863"));

        // Nothing else is called before the wait, so resolving the link also starts the delete.
        assertEquals(DeepLinkHandler.RESULT_BOOK_DELETE, DeepLinkHandler.resolveDeepLinkType(intent));

        // The count is compared with the total taken before the link, so only the two deletions
        // are measured.
        waitFor(() -> DBAdapter.getInstance().queryALLBookCount() == before - 2);
        assertEquals(before - 2, DBAdapter.getInstance().queryALLBookCount());
        BookShelfManager manager = BookShelfManager.getInstance();
        manager.loadBooks();
        assertEquals(1, manager.getCount(false));
        assertEquals("B", manager.getBook(false, 0).name);
    }
}
