package com.torbedor.iReader.cloud3.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.ui.adapter.NoteListAdapter;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.view.widget.linkageView.HeaderAndFooterAdapter;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.notesync.NoteGroup;
import note.sync.BookMarkSyncManager;
import note.sync.NoteRows;

/**
 * A book's notes page: it lists the line, the note and the bookmark the cloud holds for the book
 * under their three tabs, and deleting the line from its menu drops it from the tab, the device and
 * the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class BookNoteDetailTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @After
    public void close() {
        DBAdapter.getInstance().close();
    }

    private static void idle(int ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private static BookHighLight highLight(String start, String remark) {
        BookHighLight h = NoteRows.highLight(8403, start, start + "e", "quote " + start, remark);
        DBAdapter.getInstance().insertHighLight(h);
        return h;
    }

    @Test
    public void listsTheBooksNotesAndDeletesALine() throws Exception {
        DBAdapter.getInstance().open(RuntimeEnvironment.getApplication());
        NoteRows.signIn("detail_reader");
        long localId = DBAdapter.getInstance().insertBook(NoteRows.book(8403));
        BookHighLight line = highLight("s1", "");
        highLight("s2", "my note");
        BookMark mark = new BookMark();
        mark.mBookID = 8403;
        mark.mPositon = "m1";
        mark.mSummary = "marked";
        DBAdapter.getInstance().insertBookMark(mark);

        // The book's notes are backed up (as when it closes); wait until the cloud holds them.
        BookMarkSyncManager.getInstance().sync((int) localId, "device");
        Object answer = null;
        for (int i = 0; i < 100 && !(answer instanceof ArrayList); i++) {
            answer = NoteRows.syncOnce((int) localId);
        }

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityOnline.class);
        intent.putExtra("url", DyncEnterManager.makePageUrl("BookNoteDetailFragment"));
        intent.putExtra("book_id", 8403);
        intent.putExtra("book_name", "Book");
        ActivityOnline activity = Robolectric.buildActivity(ActivityOnline.class, intent).setup().get();
        BookNoteDetailFragment page = (BookNoteDetailFragment) activity.getCoverFragmentManager().getTopFragment();
        for (int i = 0; i < 200 && !page.pagerBound; i++) {
            idle(25);
        }

        assertEquals(3, page.getPagerTabs().size());
        HeaderAndFooterAdapter lines = (HeaderAndFooterAdapter) page.getTabRecyclerView(0).getAdapter();
        HeaderAndFooterAdapter notes = (HeaderAndFooterAdapter) page.getTabRecyclerView(1).getAdapter();
        HeaderAndFooterAdapter marks = (HeaderAndFooterAdapter) page.getTabRecyclerView(2).getAdapter();
        List lineItems = ((NoteListAdapter) lines.getInnerAdapter()).getItems();
        assertEquals(1, NoteBean.getItemCount(lineItems));
        assertEquals(1, NoteBean.getItemCount(((NoteListAdapter) notes.getInnerAdapter()).getItems()));
        assertEquals(1, BookMark.getItemCount(((NoteListAdapter) marks.getInnerAdapter()).getItems()));

        // The line's menu: delete (40).
        int position = -1;
        for (int i = 0; i < lineItems.size(); i++) {
            if (lineItems.get(i) instanceof BookHighLight) {
                position = i;
            }
        }
        MenuItem delete = new MenuItem(0, 40);
        new MenuItemClickListener(page, lineItems.get(position), lines, position).onItemClick(delete, 0, 0);

        assertEquals(0, NoteBean.getItemCount(((NoteListAdapter) lines.getInnerAdapter()).getItems()));
        ArrayList<BookHighLight> left = DBAdapter.getInstance().queryHighLightsList(8403);
        assertEquals(1, left.size());
        assertTrue(left.get(0).isNote());
        assertTrue(!line.unique.equals(left.get(0).unique));

        // The delete reached the cloud: a refresh of the page no longer brings the line back.
        List<NoteGroup> shown = page.mPresenter.getGroups();
        for (int i = 0; i < 40; i++) {
            List<NoteGroup> before = page.mPresenter.getGroups();
            page.onRefresh();
            for (int j = 0; j < 40 && page.mPresenter.getGroups() == before; j++) {
                idle(25);
            }
            if (NoteBean.getItemCount(page.mPresenter.getGroups().get(0).highlights) == 0) {
                break;
            }
        }
        assertTrue(shown != page.mPresenter.getGroups());
        assertEquals(0, NoteBean.getItemCount(page.mPresenter.getGroups().get(0).highlights));
        assertEquals(1, NoteBean.getItemCount(page.mPresenter.getGroups().get(1).highlights));
    }
}
