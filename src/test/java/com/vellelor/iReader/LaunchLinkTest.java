/*
 * Hands the app VIEW links through AppRunner.startLink, which resolves the link against the
 * manifest's intent filters. It then runs the main looper and opens each activity the app starts.
 * Each test checks the screen that ends up shown: its class and top fragment, the book and read
 * position, or text on the page. Tests that open a reader close it in a finally block through the
 * reader helper. The album test writes its data into the server's folder and removes it at the
 * end.
 */
package com.vellelor.iReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;
import android.widget.Button;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.app.DeepLinkHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.read.ui.ReaderViews;
import com.torbedor.iReader.read.ui.SerialBookTest;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.server.ServerCalls;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.read.iReader.plugin.bookstore.BookDetailFragment;
import com.vellelor.iReaderFree.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Links that the system hands to the app (a browser, a chat app, the host app): the manifest's
 * filter gives them to the launcher, which opens their page or book, on a new user's first start
 * too (each test starts with no app version stored, as a new install).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchLinkTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // One server serves every test of the class, since it is started before the first one.
        AppServer.start();
    }

    @Test
    public void newUsersFirstLinkOpensItsPage() throws Exception {
        // The link carries a JSON action, Base64-encoded as the host part of the URI; NO_WRAP
        // keeps line breaks out of the URI.
        JSONObject open = new JSONObject().put("Action", "weixin_online")
                .put("Data", new JSONObject().put("url", URL.URL_SERVER + "/topic/1.html"));
        Uri link = Uri.parse("androidzhangyueireader://"
                + Base64.encodeToString(open.toString().getBytes("UTF-8"), Base64.NO_WRAP));

        Activity shown = new AppRunner().startLink(link, Duration.ofSeconds(3));

        // the shelf that the launcher opens shows the page
        assertEquals(ActivityBookShelf.class, shown.getClass());
        BaseFragment page = ((ActivityBookShelf) shown).getCoverFragmentManager().getTopFragment();
        assertEquals(WebFragment.class, page.getClass());
        String url = page.getArguments().getString("url");
        // The page's URL must begin with the topic address followed by a query string that the app
        // adds.
        assertTrue(url, url.startsWith(URL.URL_SERVER + "/topic/1.html?"));
    }

    /** A path of DeepLinkRouter: the host app opens a local book at the read position it keeps. */
    @Test
    public void localBookLinkOpensTheBookAtItsPosition() throws Exception {
        ReaderViews.prepare(true);
        File book = ReaderViews.txtBook(3);
        // Chapter index 2 is what the reader's position must report back once the book opens.
        String position = core.createPosition(2, 0, false);
        Uri link = new Uri.Builder().scheme(DeepLinkHandler.SCHEMES[0]).authority("open").path("/localbookreading")
                .appendQueryParameter("filepath", book.getPath())
                .appendQueryParameter("id", "host-7")
                .appendQueryParameter("readposition", PluginUtil.ReadPositionEncoder.encode(position))
                .build();
        AppRunner runner = new AppRunner();
        Activity shown = null;
        try {
            shown = runner.startLink(link, Duration.ofSeconds(3));

            assertEquals(Activity_BookBrowser_TXT.class, shown.getClass());
            Activity_BookBrowser_TXT reader = (Activity_BookBrowser_TXT) shown;
            // The link's id parameter reaches the reader as its host flag.
            assertEquals("host-7", reader.getHostFlag());
            BookBrowserFragment fragment = (BookBrowserFragment) reader.getCoverFragmentManager().getTopFragment();
            assertEquals(book.getPath(), fragment.mBook.getBookItem().mFile);
            assertEquals(2, core.getPositionChapIndex(fragment.mBook.getPosition()));
        } finally {
            // Runs even when an assertion fails; reader returns null when the shown screen is not
            // a TXT reader.
            ReaderViews.close(reader(runner, shown), book);
        }
    }

    /** DeepLinkRouter's book page: the bookstore plugin's detail page, from which the book is read. */
    @Test
    public void bookDetailLinkShowsTheBookToRead() throws Exception {
        SerialBookTest.serverHoldsTheBook(false);
        SerialBookTest.prepare();
        AppRunner runner = new AppRunner();
        Activity page = runner.startLink(Uri.parse(DeepLinkHandler.SCHEMES[0] + "://open/bookdetail?bookid=" + SerialBookTest.BOOK),
                Duration.ofSeconds(3));
        // The detail page fills in after its data arrives, so the test waits for the author line
        // before looking further.
        ServerCalls.waitUntil(() -> ReaderViews.find(page.getWindow().getDecorView(), TextView.class, "作者：作者") != null);
        assertEquals(BookDetailFragment.class, ((ActivityBase) page).getCoverFragmentManager().getTopFragment().getClass());
        assertNotNull(ReaderViews.find(page.getWindow().getDecorView(), TextView.class, SerialBookTest.NAME));

        ReaderViews.find(page.getWindow().getDecorView(), Button.class, page.getString(R.string.bookstore_read)).performClick();
        // Polls up to 50 times, 100 ms apart. Duration.ZERO still makes follow run one pass, since
        // its loop runs while the remaining time is at least zero, and that pass opens any reader
        // the click started.
        for (int i = 0; i < 50 && !(runner.current() instanceof Activity_BookBrowser_TXT); i++) {
            Thread.sleep(100);
            runner.follow(Duration.ZERO);
        }
        ActivityController<Activity_BookBrowser_TXT> reader = reader(runner, runner.current());
        try {
            // The reader's fragment may not be in place yet when the activity opens.
            ServerCalls.waitUntil(() -> reader.get().getCoverFragmentManager().getTopFragment() != null);
            BookBrowserFragment fragment = (BookBrowserFragment) reader.get().getCoverFragmentManager().getTopFragment();
            assertEquals("第1章 开端", fragment.layoutCore.getChapterNameCur());
        } finally {
            ReaderViews.close(reader, new File(SerialBookTest.bookPath()));
        }
    }

    /** DeepLinkRouter's audio page: the album's detail page puts the album on the shelf. */
    @Test
    public void voiceDetailLinkPutsTheAlbumOnTheShelf() throws Exception {
        // The album's JSON goes into the folder that the system property AppServer.FOLDER_PROPERTY
        // names, where the server reads it.
        File album = new File(System.getProperty(AppServer.FOLDER_PROPERTY), "albums/9301.json");
        album.getParentFile().mkdirs();
        Files.write(album.toPath(), "{\"name\":\"水浒传\",\"author\":\"播音员\",\"chapters\":[]}".getBytes(StandardCharsets.UTF_8));
        ReaderViews.prepare(true);
        try {
            Activity page = new AppRunner().startLink(Uri.parse(DeepLinkHandler.SCHEMES[0] + "://open/voicedetail?bookid=9301"),
                    Duration.ofSeconds(3));
            ServerCalls.waitUntil(() -> ReaderViews.find(page.getWindow().getDecorView(), TextView.class, "水浒传") != null);
            ReaderViews.find(page.getWindow().getDecorView(), Button.class, page.getString(R.string.read_menu_add_shelf)).performClick();

            BookItem shelved = DBAdapter.getInstance().queryBookID(9301, 26);
            assertEquals("水浒传", shelved.mName);
            assertEquals("播音员", shelved.mAuthor);
            // Removes the shelf entry so that later tests do not find the album.
            DBAdapter.getInstance().deleteBook(shelved.mFile);
        } finally {
            // Deleted in finally so a failed test leaves no album file behind.
            album.delete();
        }
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<Activity_BookBrowser_TXT> reader(AppRunner runner, Activity shown) {
        for (ActivityController<? extends Activity> screen : runner.screens) {
            if (screen.get() == shown && shown instanceof Activity_BookBrowser_TXT) {
                return (ActivityController<Activity_BookBrowser_TXT>) screen;
            }
        }
        return null;
    }
}
