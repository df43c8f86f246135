package app.shelf.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.ui.widget.BookShelfItemView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bookshelf.BookShelfManager;
import bookshelf.ShelfDb;

/**
 * The shelf grid: a header row, then one cell a book of the database, showing its name; in edit
 * mode a cell shows whether it is selected.
 */
@RunWith(RobolectricTestRunner.class)
public class BookGridAdapterTest {

    @After
    public void tearDown() {
        DBAdapter.getInstance().close();
    }

    @Test
    public void cellsShowTheBooksOfTheShelf() {
        DBAdapter.getInstance().open(RuntimeEnvironment.getApplication());
        ShelfDb.addBook("红楼梦", "/books/1000000.txt", 1000000);
        ShelfDb.addBook("西游记", "/books/1000001.txt", 1000001);
        BookShelfManager.getInstance().release();
        BookShelfManager.getInstance().refresh();

        BookGridAdapter adapter = new BookGridAdapter(RuntimeEnvironment.getApplication(), 120, 8, false);
        assertEquals(3, adapter.getItemCount());
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // as the RecyclerView does: these set the holder's view type that onBindViewHolder reads
        RecyclerView.ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(2));
        adapter.bindViewHolder(holder, 2);
        BookShelfItemView cell = (BookShelfItemView) holder.itemView;
        assertEquals("西游记", cell.titleView.getText().toString());
        assertEquals("/books/1000001.txt", cell.item.filePath);

        BookShelfManager.getInstance().setBookList(BookShelfManager.getInstance().getBooks(false));
        BookShelfManager.getInstance().addSelected(null, cell.item);
        cell.refreshSelectStatus();
        assertTrue(cell.item.selected);
        BookShelfManager.getInstance().deselectAll();
    }
}
