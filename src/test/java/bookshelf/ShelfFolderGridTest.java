package bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.fragment.AbsBookShelfFragment;
import com.torbedor.iReader.bookshelf.ui.fragment.BookShelfAllFragment;
import com.torbedor.iReader.bookshelf.ui.fragment.BookShelfFolderFragment;
import com.torbedor.iReader.bookshelf.ui.fragment.BookShelfMoveToFragment;
import com.torbedor.iReader.bookshelf.ui.widget.BookShelfItemView;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * From the shelf tab: all books, a long press, "move to" and a tap on the folder put a book into
 * the folder; in the folder's screen the same steps and "out of the folder" put it back. The grids
 * keep the shelf they were last told about until the move's end reaches the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfFolderGridTest {

    @Rule
    public final ExternalResource mShelf = ShelfDb.rule();

    private ActivityBookShelf mActivity;

    /** Lets a second pass on the main thread: messages run and the window is laid out. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private BaseFragment top() {
        return mActivity.getCoverFragmentManager().getTopFragment();
    }

    private static void collect(View view, List<View> found, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found, type, text);
            }
        }
    }

    private View text(int resId) {
        List<View> found = new ArrayList<>();
        collect(top().getView(), found, TextView.class, APP.getString(resId));
        return found.get(0);
    }

    /** The names the grid of the top screen shows, in order. */
    private List<String> cells() {
        List<View> found = new ArrayList<>();
        collect(top().getView(), found, BookShelfItemView.class, null);
        List<String> names = new ArrayList<>();
        for (View cell : found) {
            names.add(((BookShelfItemView) cell).item.name);
        }
        return names;
    }

    private BookShelfItemView cell(String name) {
        List<View> found = new ArrayList<>();
        collect(top().getView(), found, BookShelfItemView.class, null);
        for (View cell : found) {
            if (name.equals(((BookShelfItemView) cell).item.name)) {
                return (BookShelfItemView) cell;
            }
        }
        throw new AssertionError("no cell " + name + " in " + cells());
    }

    private RecyclerView grid() {
        List<View> found = new ArrayList<>();
        collect(top().getView(), found, RecyclerView.class, null);
        return (RecyclerView) found.get(0);
    }

    /** Long press on the book, "move to", then the move screen's target; waits for the move. */
    private void move(String book, String folder) throws Exception {
        // taps further apart than the quick taps that the shelf ignores
        Thread.sleep(600);
        cell(book).performLongClick();
        idle();
        Thread.sleep(600);
        text(com.torbedor.read.iReader.plugin.R.string.bookshelf_move_to).performClick();
        idle();
        assertTrue(top() instanceof BookShelfMoveToFragment);
        if (folder == null) {
            text(com.torbedor.read.iReader.plugin.R.string.bookshelf_moveto_home).performClick();
        } else {
            cell(folder).cover.performClick();
        }
        RecyclerView grid = grid();
        int shown = grid.getAdapter().getItemCount();
        // The move runs on a thread of its own; its end is a message to the main thread.
        for (int i = 0; i < 200 && !APP.getCurrHandler().hasMessages(AbsBookShelfFragment.MSG_MOVE_FINISH); i++) {
            Thread.sleep(10);
        }
        assertTrue(APP.getCurrHandler().hasMessages(AbsBookShelfFragment.MSG_MOVE_FINISH));
        // Until then the grid's adapter counts what the grid last laid out.
        assertEquals(shown, grid.getAdapter().getItemCount());
        idle();
    }

    @Test
    public void aBookGoesIntoAFolderAndOutAgain() throws Exception {
        ShelfDb.addBook("A", "/books/a.txt", 1000000);
        ShelfDb.addBook("B", "/books/b.txt", 1000001);
        ShelfDb.addBook("C", "/books/c.txt", 1000002);
        BookShelfManager manager = BookShelfManager.getInstance();
        manager.loadBooks();
        manager.addSelected(null, manager.getBook(false, 2));
        new MoveToFolderTask(-1, "小说").run();
        manager.deselectAll();

        mActivity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        idle();
        text(com.torbedor.read.iReader.plugin.R.string.bookshelf_all_books).performClick();
        idle();
        assertTrue(top() instanceof BookShelfAllFragment);
        assertEquals("[A, B, 小说]", cells().toString());

        move("B", "小说");
        assertTrue(top() instanceof BookShelfAllFragment);
        assertEquals("[A, 小说]", cells().toString());
        assertEquals(2, cell("小说").item.children.size());

        cell("小说").performClick();
        idle();
        assertTrue(top() instanceof BookShelfFolderFragment);
        assertEquals(2, cells().size());

        move("B", null);
        assertTrue(top() instanceof BookShelfFolderFragment);
        assertEquals("[C]", cells().toString());
        assertEquals(2, grid().getChildCount());
        mActivity.onBackPressed();
        idle();
        assertEquals("[A, B, 小说]", cells().toString());
    }
}
