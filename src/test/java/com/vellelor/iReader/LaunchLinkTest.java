package com.vellelor.iReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.app.DeepLinkHandler;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.read.ui.ReaderViews;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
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
        AppServer.start();
    }

    @Test
    public void newUsersFirstLinkOpensItsPage() throws Exception {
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
        assertTrue(url, url.startsWith(URL.URL_SERVER + "/topic/1.html?"));
    }

    /** A path of DeepLinkRouter: the host app opens a local book at the read position it keeps. */
    @Test
    public void localBookLinkOpensTheBookAtItsPosition() throws Exception {
        ReaderViews.prepare(true);
        File book = ReaderViews.txtBook(3);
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
            assertEquals("host-7", reader.getHostFlag());
            BookBrowserFragment fragment = (BookBrowserFragment) reader.getCoverFragmentManager().getTopFragment();
            assertEquals(book.getPath(), fragment.mBook.getBookItem().mFile);
            assertEquals(2, core.getPositionChapIndex(fragment.mBook.getPosition()));
        } finally {
            ReaderViews.close(reader(runner, shown), book);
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
