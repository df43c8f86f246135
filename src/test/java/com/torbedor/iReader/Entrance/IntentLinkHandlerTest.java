package com.torbedor.iReader.Entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.util.Base64;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.ShelfStartHelper;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.server.ServerCalls;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Outside links: a link that the shelf receives at start (ShelfStartHelper.handleStart) carries
 * its action as base64 JSON; IntentLinkHandler adds the book to the shelf (through the host app,
 * key_action 504) or opens the page in ActivityOnline.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentLinkHandlerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // start runs once before any test of the class, so the link and download URLs have a
        // running server behind them.
        AppServer.start();
    }

    /** The screens of this test stay open; later tests must not take them for the current one. */
    @After
    public void tearDown() {
        APP.setCurrActivity(null);
    }

    private static Intent link(String scheme, String json) {
        String data = Base64.encodeToString(json.getBytes(), Base64.NO_WRAP);
        return new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://" + data));
    }

    @Test
    public void linkActionsAddToShelfAndOpenPage() throws Exception {
        // A plain Activity serves as the shelf here; its shadow records every intent it starts.
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        APP.setCurrActivity(shelf);
        ShadowActivity started = shadowOf(shelf);

        JSONObject add = new JSONObject().put("Action", "addBookShelf")
                .put("Data", new JSONObject().put("BookId", 11270).put("BookType", 1).put("BookName", "book"));
        // The PRO_SCHEME payload has two levels: an outer object whose "Data" holds the action
        // JSON as a string.
        Intent addLink = link(IntentLinkHandler.PRO_SCHEME, new JSONObject().put("Data", add.toString()).toString());
        ShelfStartHelper.handleStart(shelf, addLink);
        // The add action starts an activity for result with request code 504. bookId passes
        // through unchanged, while bookType arrives as 24 rather than the link's 1.
        ShadowActivity.IntentForResult host = started.getNextStartedActivityForResult();
        assertEquals(504, host.requestCode);
        assertEquals(11270, host.intent.getIntExtra("bookId", 0));
        assertEquals(24, host.intent.getIntExtra("bookType", 0));
        // handleStart leaves the intent with no data once it has handled the link.
        assertNull(addLink.getData());

        // An ANDROID_SCHEME link carries the action JSON directly, with no outer wrapper.
        JSONObject open = new JSONObject().put("Action", "weixin_online")
                .put("Data", new JSONObject().put("url", URL.URL_SERVER + "/topic/1.html"));
        ShelfStartHelper.handleStart(shelf, link(IntentLinkHandler.ANDROID_SCHEME, open.toString()));
        Intent page = started.getNextStartedActivity();
        assertEquals(ActivityOnline.class.getName(), page.getComponent().getClassName());
        // Only the prefix up to "?" is checked, because handling appends query parameters to the
        // page URL.
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").startsWith(URL.URL_SERVER + "/topic/1.html?"));
    }

    /** A download link for a book already on the device asks first; its OK replaces the copy by the downloaded book. */
    @Test
    public void downloadLinkOfALocalBookRedownloadsItOnOk() throws Exception {
        // The file named 9301 in the server folder's books directory is what /files/books/9301
        // serves.
        File folder = new File(System.getProperty(AppServer.FOLDER_PROPERTY), "books");
        folder.mkdirs();
        Files.write(new File(folder, "9301").toPath(), "新的一章".getBytes(StandardCharsets.UTF_8));
        // External storage is reported as mounted before PATH.getBookDir is used to place the
        // local copy.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DBAdapter.getInstance().open(RuntimeEnvironment.getApplication());
        File local = new File(PATH.getBookDir() + "9301");
        local.getParentFile().mkdirs();
        // The local copy's content differs from the served file, so the check after the download
        // can tell that it was replaced.
        Files.write(local.toPath(), "旧".getBytes(StandardCharsets.UTF_8));
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        APP.setCurrActivity(shelf);

        JSONObject download = new JSONObject().put("Action", "weixin_download").put("Data", new JSONObject()
                .put("FileId", "9301").put("FileName", "9301").put("DownloadURL", URL.URL_SERVER + "/files/books/9301"));
        ShelfStartHelper.handleStart(shelf, link(IntentLinkHandler.ANDROID_SCHEME, download.toString()));
        // The prompt appears asynchronously. waitUntil polls until an AlertDialog is showing, and
        // then its positive button is clicked.
        ServerCalls.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Completion is detected by the local file's length reaching the UTF-8 byte length of the
        // served text; the content is compared after that.
        ServerCalls.waitUntil(() -> local.exists() && local.length() == "新的一章".getBytes(StandardCharsets.UTF_8).length);
        assertEquals("新的一章", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
    }
}
