/*
 * Drives the reader activity from opening to closing. setUp prepares the environment through
 * ReaderViews and writes a fresh TXT book, and each test opens the reader on it with an intent.
 * Tests then act through keys, touches or direct calls on the BookBrowserFragment, running the
 * main looper with idle() after each step so posted work is done before the asserts. Reading
 * positions are opaque strings, built with core.createPosition and ordered with
 * core.comparePosition, where a positive result means later in the book.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.torbedor.iReader.read.ui.ReaderViews.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.SearchItem;
import com.torbedor.iReader.ui.window.WindowReadSearch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The reader's jobs, started from a tap on the book on the shelf, or as the shelf starts them (an
 * intent naming the book file):
 * the book opens and shows a page, keys turn pages, the menu opens, closing keeps the position
 * and reopening returns to it, and a file the engine cannot read ends with the open-failure tip.
 * The reader closes at once when no storage is mounted, so the tests mount it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

    private File mBook;

    @Before
    public void setUp() throws Exception {
        ReaderViews.prepare(true);
        mBook = ReaderViews.txtBook(3);
    }

    private ActivityController<Activity_BookBrowser_TXT> open(String path) {
        // Opens from the plain intent that names the book path; tests that pass true instead call
        // ReaderViews.open directly.
        return ReaderViews.open(ReaderViews.intentFor(path), false);
    }

    private static BookBrowserFragment reader(ActivityController<Activity_BookBrowser_TXT> controller) {
        return controller.get().bookFragment;
    }

    @Test
    public void opensATxtTurnsPagesAndOpensTheMenu() throws Exception {
        // Opens from an intent shaped as the shelf's tap, unlike the other tests, which use
        // intentFor.
        ActivityController<Activity_BookBrowser_TXT> controller = ReaderViews.open(ReaderViews.tapOnShelf(mBook, 1), false);
        BookBrowserFragment fragment = reader(controller);
        assertNotNull(fragment.layoutCore);
        assertTrue(fragment.layoutCore.isBookOpened());
        String first = fragment.layoutCore.getPosition();

        // the first book read shows the reading guide, which takes the keys until back closes it
        ReaderViews.back(controller.get());
        assertTrue(!controller.get().isFinishing());
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        idle();
        // A positive comparison means the current page lies after the first one, so one
        // volume-down press turned a page.
        assertTrue(core.comparePosition(fragment.layoutCore.getPosition(), first) > 0);

        fragment.toggleMenu();
        idle();
        // The null check comes first so a missing bar fails the assert instead of throwing.
        assertTrue(fragment.mMenuBar != null && fragment.mMenuBar.isShown());
    }

    @Test
    public void closingKeepsThePositionAndReopeningReturnsToIt() {
        ActivityController<Activity_BookBrowser_TXT> controller = open(mBook.getPath());
        BookBrowserFragment fragment = reader(controller);
        // a page inside the third chapter, not its start
        fragment.layoutCore.onGotoPosition(core.createPosition(2, 2000, false));
        idle();
        String read = fragment.layoutCore.getPosition();
        // Being after the chapter's start shows the page is mid-chapter, so a reopen that only
        // returned to the chapter start would fail the equality checks below.
        assertTrue(core.comparePosition(read, core.createPosition(2, 0, false)) > 0);
        // Runs the whole close sequence; the position is expected in the database only after
        // destroy.
        controller.pause().stop().destroy();

        // The book's record is looked up by its file path, and its mReadPosition must equal the
        // exact position string read before closing.
        BookItem item = DBAdapter.getInstance().queryBook(mBook.getPath());
        assertEquals(read, item.mReadPosition);

        BookBrowserFragment again = reader(open(mBook.getPath()));
        assertEquals(read, again.layoutCore.getPosition());
    }

    @Test
    public void aSearchResultOpensAtItsPlace() throws Exception {
        BookBrowserFragment fragment = reader(ReaderViews.open(ReaderViews.intentFor(mBook.getPath()), true));
        // the menu's search entry
        fragment.mLocalMenuBar.onMenuBar(900000000, 2, 0, 0);
        idle();
        // The window registered under this id is the search window the entry opened; the cast
        // throws if another kind of window is there.
        WindowReadSearch window = (WindowReadSearch) fragment.mControl.getWindow(800000000);
        window.search("第2章的第150段");
        // Results arrive later: polls at most 200 times with 10 ms sleeps, about two seconds,
        // running the looper each time so delivered results reach the adapter; the next line
        // expects at least one result.
        for (int i = 0; i < 200 && window.mSearchBaseAdapter.getCount() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        // The hit's position is taken before the click so the opened page can be checked against
        // it.
        String hit = ((SearchItem) window.mSearchBaseAdapter.getItem(0)).mSearchPositionS;
        ReaderViews.find(window, ListView.class).performItemClick(null, 0, 0);
        idle();
        assertEquals(1, fragment.layoutCore.getChapIndexCur());
        assertTrue(fragment.layoutCore.isPositionInCurPage(hit));
    }

    /** A finger pulls the page down from y 100 to 400 (of the 470 of Robolectric's screen) and lifts. */
    private static void pullDown(BookBrowserFragment fragment) {
        Activity reader = fragment.getActivity();
        reader.dispatchTouchEvent(ReaderViews.touch(MotionEvent.ACTION_DOWN, 160, 100));
        // Twelve moves of 25 px, from y 125 to 400, running the looper after each so the page
        // follows the finger.
        for (int y = 125; y <= 400; y += 25) {
            reader.dispatchTouchEvent(ReaderViews.touch(MotionEvent.ACTION_MOVE, 160, y));
            idle();
        }
        reader.dispatchTouchEvent(ReaderViews.touch(MotionEvent.ACTION_UP, 160, 400));
        // One second of looper time lets the release settle, so the page's translation can be
        // checked as back at 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aPullDownAddsABookmarkAndAnotherRemovesIt() {
        BookBrowserFragment fragment = reader(ReaderViews.open(ReaderViews.intentFor(mBook.getPath()), true));
        fragment.layoutCore.onNextPage(0, 0);
        idle();
        pullDown(fragment);
        assertEquals(0, fragment.contentRoot.getTranslationY(), 0);
        assertEquals(1, fragment.mBook.getBookMarks().size());
        assertTrue(fragment.layoutCore.isPositionInCurPage(fragment.mBook.getBookMarks().get(0).mPositon));
        pullDown(fragment);
        // A second pull on the same page removes that bookmark rather than adding another.
        assertEquals(0, fragment.mBook.getBookMarks().size());
    }

    @Test
    public void nightModeChangesThePageTheme() {
        BookBrowserFragment fragment = reader(open(mBook.getPath()));
        // Night mode on must switch the read config to a theme whose name has this prefix, and off
        // must move to a theme without it.
        fragment.configChanger.enableNightMode(true, false);
        assertTrue(ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian"));
        fragment.configChanger.enableNightMode(false, false);
        assertTrue(!ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian"));
    }

    @Test
    public void anUnreadableFileShowsTheOpenFailure() throws Exception {
        File broken = new File(RuntimeEnvironment.getApplication().getFilesDir(), "broken.epub");
        FileOutputStream out = new FileOutputStream(broken);
        out.write(new byte[]{1, 2, 3});
        out.close();
        ActivityController<Activity_BookBrowser_TXT> controller = open(broken.getPath());
        assertEquals(RuntimeEnvironment.getApplication().getString(com.torbedor.read.iReader.plugin.R.string.tip_openbook_fail),
                ReaderViews.toastText());
        assertTrue(controller.get().isFinishing());
    }
}
