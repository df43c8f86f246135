/*
 * Opens the DBAdapter, adds two books through ShelfDb, builds ActivityBookShelf through its full
 * Robolectric lifecycle and drains the main looper. Then it lays out the decor view at a fixed
 * 1080 by 1920 size and walks the view tree for shelf cells and RecyclerViews. It checks that
 * MainTabFragment is on top with tab index 0, and that the first grid holds the header plus one
 * cell per book, titled in insert order.
 */
package com.torbedor.iReader.bookshelf.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.ui.widget.BookShelfItemView;
import com.torbedor.iReader.ui.fragment.MainTabFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import bookshelf.ShelfDb;

/**
 * The start chain from the shelf activity on: ActivityBookShelf shows MainTabFragment, whose first
 * tab is the shelf, and the shelf lists the books the database holds as cells with their names.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfStartTest {

    @After
    public void tearDown() {
        DBAdapter.getInstance().close();
    }

    /**
     * Depth-first walk in child order, so cells arrive in the list in the order they are laid out;
     * a view of both types would land in both lists.
     */
    private static void collect(View view, List<BookShelfItemView> cells, List<RecyclerView> grids) {
        if (view instanceof BookShelfItemView) {
            cells.add((BookShelfItemView) view);
        }
        if (view instanceof RecyclerView) {
            grids.add((RecyclerView) view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), cells, grids);
            }
        }
    }

    @Test
    public void shelfTabListsTheBooks() {
        DBAdapter.getInstance().open(RuntimeEnvironment.getApplication());
        // 红楼梦 is added first and is expected in the first cell; the second book is expected in the
        // second.
        ShelfDb.addBook("红楼梦", "/sdcard/books/honglou.txt", 1000000);
        ShelfDb.addBook("西游记", "/sdcard/books/xiyou.txt", 1000001);

        ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        // Runs the tasks left on the main looper by setup before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getCoverFragmentManager().getTopFragment() instanceof MainTabFragment);
        assertEquals(0, MainTabConfig.TabFactory.currentIndex);

        List<BookShelfItemView> cells = new ArrayList<BookShelfItemView>();
        List<RecyclerView> grids = new ArrayList<RecyclerView>();
        View root = activity.getWindow().getDecorView();
        // Exact measure and layout give the RecyclerView a size and make it lay out its children;
        // without them it has no cell views to collect.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        collect(root, cells, grids);
        assertTrue(grids.size() > 0);
        // a header row and one cell a book
        assertEquals(3, grids.get(0).getAdapter().getItemCount());
        // The header row counted by the adapter is not a BookShelfItemView, so cells hold only the
        // two books.
        assertEquals(2, cells.size());
        assertEquals("红楼梦", cells.get(0).titleView.getText().toString());
        assertEquals("西游记", cells.get(1).titleView.getText().toString());
    }
}
