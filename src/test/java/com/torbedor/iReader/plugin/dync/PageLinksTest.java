/*
 * Drives the whole app through AppRunner, from a deep link or a shelf button to plugin pages
 * served by AppServer. The bookstore test removes any installed bookstore plugin, sets up
 * SerialBookTest's book, opens the catalog link, taps a chapter and waits for the TXT reader to
 * show it. The calendar test taps the button beside the all-books label, checks the loading page's
 * arguments, then waits for the calendar page. Both poll the view tree with find, passing server
 * work and following new screens, because downloads and page loads finish asynchronously.
 */
package com.torbedor.iReader.plugin.dync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeepLinkHandler;
import com.torbedor.iReader.bookshelf.ui.MainTabConfig;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginWeb;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.read.ui.ReaderViews;
import com.torbedor.iReader.read.ui.SerialBookTest;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.server.ServerCalls;
import com.torbedor.iReader.ui.fragment.LoadPluginFragment;
import com.torbedor.read.iReader.plugin.bookstore.BookCatalogFragment;
import com.torbedor.read.iReader.plugin.calendar.CalendarFragment;
import com.vellelor.iReader.AppRunner;
import com.vellelor.iReaderFree.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

/**
 * Links to plugin pages: the page-link config (the pluginweb_pub_config plugin, which the app
 * installs from its assets) reads an ireaderpro:// or plugin:// link into its plugin, page and
 * query. A plugin that is not installed opens its loading page, which carries the plugin and the
 * link's query on.
 */
@RunWith(RobolectricTestRunner.class)
public class PageLinksTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, before any link needs the server.
        AppServer.start();
    }

    @After
    public void tearDown() {
        // Clears the app's current activity so a screen left open here isn't taken as current by
        // the next test.
        APP.setCurrActivity(null);
    }

    private static Bundle loadingPageOf(Activity activity) {
        // Checking the screen's class first makes a wrong screen fail with a clear mismatch
        // instead of a cast error.
        assertEquals(ActivityOnline.class, activity.getClass());
        LoadPluginFragment page = (LoadPluginFragment) ((ActivityOnline) activity).getCoverFragmentManager().getTopFragment();
        return page.getArguments();
    }

    /**
     * The bookstore plugin, not installed, comes from the server stand-in; its catalog page lists the
     * chapters that the server holds of the link's book, and a tap reads that chapter.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void bookCatalogDeepLinkOpensTheChapterTapped() throws Exception {
        ((PluginWeb) PluginFactory.createPlugin(PluginManager.PLUGIN_BOOKSTORE)).uninstall();
        SerialBookTest.serverHoldsTheBook(false);
        SerialBookTest.prepare();
        AppRunner runner = new AppRunner();
        // The first scheme that DeepLinkHandler accepts, with the book's id as the bookid query,
        // opens the catalog; the runner gets 3 seconds to settle.
        Activity page = runner.startLink(Uri.parse(DeepLinkHandler.SCHEMES[0] + "://open/bookcatalog?bookid=" + SerialBookTest.BOOK),
                Duration.ofSeconds(3));
        // The catalog fills in from the server asynchronously, so the test waits for the chapter's
        // title to appear before checking the top fragment.
        ServerCalls.waitUntil(() -> find(page.getWindow().getDecorView(), "第2章 风起") != null);
        assertTrue(((ActivityOnline) page).getCoverFragmentManager().getTopFragment() instanceof BookCatalogFragment);

        find(page.getWindow().getDecorView(), "第2章 风起").performClick();
        // the chapter's order comes from the server, then the reader opens and the chapter downloads
        for (int i = 0; i < 50 && !(runner.current() instanceof Activity_BookBrowser_TXT); i++) {
            Thread.sleep(100);
            runner.follow(Duration.ZERO);
        }
        // The reader is the newest controller in runner.screens; the cast is unchecked, hence the
        // SuppressWarnings.
        ActivityController<Activity_BookBrowser_TXT> reader =
                (ActivityController<Activity_BookBrowser_TXT>) runner.screens.get(runner.screens.size() - 1);
        try {
            ServerCalls.waitUntil(() -> reader.get().getCoverFragmentManager().getTopFragment() != null);
            BookBrowserFragment fragment = (BookBrowserFragment) reader.get().getCoverFragmentManager().getTopFragment();
            assertEquals("第2章 风起", fragment.layoutCore.getChapterNameCur());
        } finally {
            // Runs in finally so the reader and the book file are closed even when the chapter
            // assertion fails.
            ReaderViews.close(reader, new File(SerialBookTest.bookPath()));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void calendarButtonOpensTheCalendarPlugin() throws Exception {
        AppRunner runner = new AppRunner();
        Activity shelf = runner.start(Duration.ofSeconds(3));
        // The shelf tab (an empty shelf starts on the store tab).
        shelf.getWindow().getDecorView().findViewWithTag(MainTabConfig.TabFactory.TAB_BOOKSHELF).performClick();
        TextView all = find(shelf.getWindow().getDecorView(), shelf.getString(R.string.bookshelf_all_books));
        ViewGroup bar = (ViewGroup) all.getParent();
        // The calendar button is found as the sibling just before the all-books label in the same
        // bar, so a change in that bar's child order breaks this lookup.
        View day = bar.getChildAt(bar.indexOfChild(all) - 1);
        assertTrue(day.performClick());
        runner.follow(Duration.ofMillis(500));

        Bundle page = loadingPageOf(runner.current());
        assertEquals("pluginweb_pub_calendar", page.getString("pluginId"));
        // The default of true means the assertion passes only if the loading page stored false
        // explicitly.
        assertFalse(page.getBoolean("enableGesture", true));

        // the plugin comes from the server stand-in; its page shows this month with today marked
        Calendar today = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added to match the month number shown in the
        // page's header text.
        String month = today.get(Calendar.YEAR) + "年" + (today.get(Calendar.MONTH) + 1) + "月";
        for (int i = 0; i < 50 && find(runner.current().getWindow().getDecorView(), month) == null; i++) {
            ServerCalls.pass();
            runner.follow(Duration.ZERO);
        }
        View calendar = runner.current().getWindow().getDecorView();
        assertTrue(((ActivityOnline) runner.current()).getCoverFragmentManager().getTopFragment() instanceof CalendarFragment);
        // find returns the first match depth-first, so today's day number must be the first text
        // in the tree equal to it.
        assertTrue(find(calendar, String.valueOf(today.get(Calendar.DAY_OF_MONTH))).isSelected());
        // The NATIVE graphics mode on this test makes Robolectric draw real pixels, so the saved
        // picture shows the rendered page.
        AppRunner.savePicture(runner.current(), new File("target/calendar.png"));
    }

    /**
     * Searches depth-first and returns the first TextView whose text equals the string, or null if
     * none does; contentEquals compares any CharSequence, including styled text.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
