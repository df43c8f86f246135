/*
 * Drives a book's notes page inside the app under Robolectric, against a server started once per
 * class. Each test opens the database, signs a user in, inserts a book with its highlights or
 * bookmark and backs them up. It then opens the page either directly through an ActivityOnline
 * intent or from the me tab of the running shelf. Tab contents are read through each tab's
 * HeaderAndFooterAdapter down to the wrapped NoteListAdapter. Menu actions are fired by building a
 * MenuItemClickListener with a menu code, and the cloud's state is checked by refreshing the page
 * until the presenter's groups change.
 */
package com.torbedor.iReader.cloud3.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.MainTabConfig;
import com.torbedor.iReader.bookshelf.ui.TabPagesTest;
import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.ReaderViews;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.server.ServerCalls;
import com.torbedor.iReader.toolbar.ToolbarFactory;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.ui.adapter.NoteListAdapter;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.view.widget.linkageView.HeaderAndFooterAdapter;
import com.torbedor.read.iReader.plugin.bookstore.PublisherFragment;
import com.vellelor.iReader.AppRunner;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.notesync.NoteGroup;
import note.sync.BookMarkSyncManager;
import note.sync.NoteRows;

/**
 * A book's notes page: it lists the line, the note and the bookmark the cloud holds for the book
 * under their three named tabs, and deleting the line from its menu drops it from the tab, the
 * device and the cloud; a note edited (twice) in the editor page over it, reached from the me tab,
 * is stored and backed up while the shelf stays open; a note opens the book at its place.
 */
@RunWith(RobolectricTestRunner.class)
public class BookNoteDetailTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /**
     * Closes the shared database after each test; every test reopens it before inserting its rows.
     */
    @After
    public void close() {
        DBAdapter.getInstance().close();
    }

    /**
     * Sleeps in real time so background threads can work, then advances the paused main looper by
     * the same span so that callbacks posted for that window run.
     */
    private static void idle(int ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Stores a highlight for book 8403 whose end position is the start plus "e" and whose quote is
     * prefixed with "quote ". An empty remark gives a plain line and a non-empty one a note, as
     * the first test's tab counts expect.
     */
    private static BookHighLight highLight(String start, String remark) {
        BookHighLight h = NoteRows.highLight(8403, start, start + "e", "quote " + start, remark);
        DBAdapter.getInstance().insertHighLight(h);
        return h;
    }

    /** The book's notes are backed up (as when it closes); waits until the cloud holds them. */
    private static void backUp(long localId) throws InterruptedException {
        // Starts the sync for the book's local row id, narrowed to int. The loop then polls
        // syncOnce up to 100 times and stops as soon as an answer comes back as an ArrayList; it
        // does not fail on running out, so later assertions show it.
        BookMarkSyncManager.getInstance().sync((int) localId, "device");
        Object answer = null;
        for (int i = 0; i < 100 && !(answer instanceof ArrayList); i++) {
            answer = NoteRows.syncOnce((int) localId);
        }
    }

    /** The notes page of the book, opened with its id in the page's arguments, its tabs bound and laid out. */
    private static BookNoteDetailFragment open(int bookId) throws InterruptedException {
        // The page is reached through ActivityOnline's url extra built from the page name, and the
        // book id and name travel as extras of the same intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityOnline.class);
        intent.putExtra("url", DyncEnterManager.makePageUrl("BookNoteDetailFragment"));
        intent.putExtra("book_id", bookId);
        intent.putExtra("book_name", "Book");
        ActivityOnline activity = Robolectric.buildActivity(ActivityOnline.class, intent).setup().get();
        // setup drives the activity through creation to resume, after which the notes page is the
        // top fragment of its cover manager.
        BookNoteDetailFragment page = (BookNoteDetailFragment) activity.getCoverFragmentManager().getTopFragment();
        // Waits up to 200 rounds of 25 ms, about 5 seconds, for the pager to bind its tabs. The
        // page is returned even if the flag never turns on, so a timeout surfaces as a later
        // failure.
        for (int i = 0; i < 200 && !page.pagerBound; i++) {
            idle(25);
        }
        return page;
    }

    /**
     * Unwraps the tab's recycler adapter, a HeaderAndFooterAdapter, to the inner NoteListAdapter's
     * items. Callers find rows in the list by type with indexOf or count them with getItemCount.
     */
    private static List<Object> items(BookNoteDetailFragment page, int tab) {
        HeaderAndFooterAdapter adapter = (HeaderAndFooterAdapter) page.getTabRecyclerView(tab).getAdapter();
        return ((NoteListAdapter) adapter.getInnerAdapter()).getItems();
    }

    /**
     * Returns the first position holding an instance of the type, or -1 when none does, including
     * on an empty list.
     */
    private static int indexOf(List<Object> items, Class<?> type) {
        for (int i = 0; i < items.size(); i++) {
            if (type.isInstance(items.get(i))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void listsTheBooksNotesAndDeletesALine() throws Exception {
        // Seeds book 8403 with one plain line (empty remark), one note and one bookmark, then
        // backs them up so the page finds one of each.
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
        backUp(localId);

        BookNoteDetailFragment page = open(8403);

        // Three pager tabs, in the order line, note and bookmark, which matches the adapters read
        // at indexes 0, 1 and 2 below.
        assertEquals(3, page.getPagerTabs().size());
        // The strip shows the tabs' names above the tabs; the book's name heads the page and
        // titles the bar once the strip sticks to the top.
        LinearLayout tabs = (LinearLayout) page.tabStrip.getChildAt(0);
        assertEquals(View.VISIBLE, page.tabStrip.getVisibility());
        // Each label ends with the tab's count in parentheses, which is 1 for each seeded kind.
        assertEquals("划线(1)", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("想法(1)", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertEquals("书签(1)", ((TextView) tabs.getChildAt(2)).getText().toString());
        RecyclerView outer = page.linkageView.getOutRecyclerView();
        // Before scrolling, the strip floats between the header row (the outer list's first child)
        // and the pager. Its translated bottom is at or above the pager's top, and its translated
        // top is at or below the header's bottom.
        assertTrue(page.tabStrip.getTranslationY() + page.tabStrip.getHeight() <= page.viewPager.getTop());
        assertTrue(page.tabStrip.getTranslationY() >= outer.getChildAt(0).getBottom());
        assertEquals("Book", ((TextView) outer.getChildAt(0).findViewById(com.torbedor.read.iReader.plugin.R.id.book_name)).getText().toString());
        ZYToolbar bar = ToolbarFactory.findToolbar(page.getView());
        assertEquals("Book", bar.getTitle().toString());
        // Scrolling the outer list by 1920 pixels pushes the header out, so the strip's
        // translation drops to 0 and it sits at the top.
        outer.scrollBy(0, 1920);
        idle(25);
        assertEquals(0f, page.tabStrip.getTranslationY(), 0f);
        // Counts the bar's TextView children that read the book's name at full opacity. Exactly
        // one must match, so the title is shown once and fully faded in.
        int titled = 0;
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            if (child instanceof TextView && "Book".equals(((TextView) child).getText().toString()) && child.getAlpha() == 1f) {
                titled++;
            }
        }
        assertEquals(1, titled);

        HeaderAndFooterAdapter lines = (HeaderAndFooterAdapter) page.getTabRecyclerView(0).getAdapter();
        HeaderAndFooterAdapter notes = (HeaderAndFooterAdapter) page.getTabRecyclerView(1).getAdapter();
        HeaderAndFooterAdapter marks = (HeaderAndFooterAdapter) page.getTabRecyclerView(2).getAdapter();
        List lineItems = ((NoteListAdapter) lines.getInnerAdapter()).getItems();
        // Each tab holds one row: the plain line, the note and the bookmark each land on their own
        // tab.
        assertEquals(1, NoteBean.getItemCount(lineItems));
        assertEquals(1, NoteBean.getItemCount(((NoteListAdapter) notes.getInnerAdapter()).getItems()));
        assertEquals(1, BookMark.getItemCount(((NoteListAdapter) marks.getInnerAdapter()).getItems()));

        // The line's menu: delete (40).
        int position = -1;
        // Keeps the last BookHighLight position on the line tab; with one seeded line there is
        // only one.
        for (int i = 0; i < lineItems.size(); i++) {
            if (lineItems.get(i) instanceof BookHighLight) {
                position = i;
            }
        }
        MenuItem delete = new MenuItem(0, 40);
        // The listener gets the page, the row, the tab's outer adapter and the row's position, and
        // the click carries the delete code.
        new MenuItemClickListener(page, lineItems.get(position), lines, position).onItemClick(delete, 0, 0);

        // Afterwards the line tab is empty and the database keeps one highlight for the book. It
        // is a note, and its unique key differs from the deleted line's.
        assertEquals(0, NoteBean.getItemCount(((NoteListAdapter) lines.getInnerAdapter()).getItems()));
        ArrayList<BookHighLight> left = DBAdapter.getInstance().queryHighLightsList(8403);
        assertEquals(1, left.size());
        assertTrue(left.get(0).isNote());
        assertTrue(!line.unique.equals(left.get(0).unique));

        // The delete reached the cloud: a refresh of the page no longer brings the line back.
        List<NoteGroup> shown = page.mPresenter.getGroups();
        // Refreshes up to 40 times. After each refresh it waits up to 40 rounds of 25 ms for the
        // presenter to swap in a new groups list, compared by reference, and stops once group 0,
        // the lines, is empty.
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
        // The reference check proves that at least one refresh replaced the groups, and group 1,
        // the notes, still holds the note.
        assertTrue(shown != page.mPresenter.getGroups());
        assertEquals(0, NoteBean.getItemCount(page.mPresenter.getGroups().get(0).highlights));
        assertEquals(1, NoteBean.getItemCount(page.mPresenter.getGroups().get(1).highlights));
    }

    @Test
    public void aNoteEditedTwiceFromTheMeTabIsStoredAndBackedUp() throws Exception {
        DBAdapter.getInstance().open(RuntimeEnvironment.getApplication());
        NoteRows.signIn("edit_reader");
        long localId = DBAdapter.getInstance().insertBook(NoteRows.book(8404));
        // Book 8404 holds a single note, backed up before the app starts so the page has something
        // to list.
        DBAdapter.getInstance().insertHighLight(NoteRows.highLight(8404, "s2", "s2e", "quote", "my note"));
        backUp(localId);
        // AppRunner brings up the shelf screen within 3 seconds. The notes page is then opened
        // from a link on the me tab whose label ends with the book's name.
        AppRunner runner = new AppRunner();
        ActivityBase shelf = (ActivityBase) runner.start(Duration.ofSeconds(3));
        CustomWebView web = TabPagesTest.openTab(shelf, MainTabConfig.TabFactory.TAB_ME);
        // The me tab's page is fetched from the server to read its links, and the matching link is
        // clicked in the web view.
        TabPagesTest.click(web, TabPagesTest.links(ServerCalls.fetchText(shadowOf(web).getLastLoadedUrl(), null)).get("笔记：Book"));
        BookNoteDetailFragment page = (BookNoteDetailFragment) TabPagesTest.top(shelf);
        ServerCalls.waitUntil(() -> page.pagerBound);

        // On the ideas tab, the note's menu: edit (48) opens the editor page over the notes page; its submit hands the new text back.
        page.viewPager.setCurrentItem(1);
        // The note's position is taken once, and each round re-reads the row object from the
        // current list at that position.
        int position = indexOf(items(page, 1), BookHighLight.class);
        HeaderAndFooterAdapter adapter = (HeaderAndFooterAdapter) page.getTabRecyclerView(1).getAdapter();
        for (String text : new String[]{"my new note", "my newer note"}) {
            new MenuItemClickListener(page, items(page, 1).get(position), adapter, position).onItemClick(new MenuItem(0, 48), 0, 0);
            // Waits until the editor is the top page, types the text into its first EditText and
            // presses its first Button.
            ServerCalls.waitUntil(() -> TabPagesTest.top(shelf) instanceof PublisherFragment);
            View editor = TabPagesTest.top(shelf).getView();
            ReaderViews.findAll(editor, EditText.class).get(0).setText(text);
            ReaderViews.findAll(editor, Button.class).get(0).performClick();
            // After one more second of app time, the shelf must still be alive and the notes page
            // back on top. A TextView in the note tab must show the new text, and the database
            // must hold one highlight with that remark. The second round edits a note that was
            // already edited.
            runner.follow(Duration.ofSeconds(1));
            assertFalse(shelf.isFinishing());
            assertSame(page, TabPagesTest.top(shelf));
            assertTrue(ReaderViews.findAll(page.getTabRecyclerView(1), TextView.class).stream().anyMatch(v -> text.equals(v.getText().toString())));
            ArrayList<BookHighLight> stored = DBAdapter.getInstance().queryHighLightsList(8404);
            assertEquals(1, stored.size());
            assertEquals(text, stored.get(0).remark);
        }
        // The cloud holds the new text: the page, refreshed, shows it.
        String shown = null;
        // Uses the same refresh loop as the delete test, but stops once the note at the earlier
        // position in group 1 reads the second text.
        for (int i = 0; i < 40 && !"my newer note".equals(shown); i++) {
            List<NoteGroup> before = page.mPresenter.getGroups();
            page.onRefresh();
            for (int j = 0; j < 40 && page.mPresenter.getGroups() == before; j++) {
                idle(25);
            }
            shown = ((BookHighLight) page.mPresenter.getGroups().get(1).highlights.get(position)).remark;
        }
        assertEquals("my newer note", shown);
        // The shelf must have outlived the whole edit and refresh sequence.
        assertFalse(shelf.isFinishing());
    }

    @Test
    public void aNoteOpensTheBookAtItsPlace() throws Exception {
        DBAdapter.getInstance().open(RuntimeEnvironment.getApplication());
        NoteRows.signIn("open_reader");
        // Writes a small UTF-8 text book into the app's files folder and points book 8405 at it,
        // so the reader is started with a real file path.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "8405.txt");
        Files.write(file.toPath(), "第1章\n正文\n".getBytes(StandardCharsets.UTF_8));
        BookItem book = NoteRows.book(8405);
        book.mFile = file.getPath();
        long localId = DBAdapter.getInstance().insertBook(book);
        DBAdapter.getInstance().insertHighLight(NoteRows.highLight(8405, "s7", "s7e", "quote", "my note"));
        backUp(localId);
        BookNoteDetailFragment page = open(8405);
        // Drops the activities started during setup, so the next started activity read below is
        // the one the click launches.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        List<Object> notes = items(page, 1);
        int position = indexOf(notes, BookHighLight.class);
        HeaderAndFooterAdapter adapter = (HeaderAndFooterAdapter) page.getTabRecyclerView(1).getAdapter();
        // BookItemListener takes the page and the note tab's adapter; clicking the note row at its
        // position starts the reader.
        new BookItemListener(page, adapter).onItemClick(notes.get(position), position, 0);

        // The reader intent targets the text reader, with the book's file path and the note's
        // start position s7. It sets no chapter index, so the default -1 comes back.
        Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Activity_BookBrowser_TXT.class.getName(), reader.getComponent().getClassName());
        assertEquals(file.getPath(), reader.getStringExtra(Activity_BookBrowser_TXT.INTENT_EXTRA_FILE_PATH));
        assertEquals("s7", reader.getStringExtra(Activity_BookBrowser_TXT.INTENT_EXTRA_READ_POSTION));
        assertEquals(-1, reader.getIntExtra(Activity_BookBrowser_TXT.INTENT_EXTRA_CHAP_INDEX, -1));
    }
}
