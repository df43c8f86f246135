package com.torbedor.iReader.Entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ShelfStartHelper;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.server.AppServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Outside links: a link that the shelf receives at start (ShelfStartHelper.handleStart) carries
 * its action as base64 JSON; IntentLinkHandler adds the book to the shelf (through the host app,
 * key_action 504) or opens the page in ActivityOnline.
 */
@RunWith(RobolectricTestRunner.class)
public class IntentLinkHandlerTest {

    @BeforeClass
    public static void startServer() throws Exception {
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
        Activity shelf = Robolectric.buildActivity(Activity.class).setup().get();
        APP.setCurrActivity(shelf);
        ShadowActivity started = shadowOf(shelf);

        JSONObject add = new JSONObject().put("Action", "addBookShelf")
                .put("Data", new JSONObject().put("BookId", 11270).put("BookType", 1).put("BookName", "book"));
        Intent addLink = link(IntentLinkHandler.PRO_SCHEME, new JSONObject().put("Data", add.toString()).toString());
        ShelfStartHelper.handleStart(shelf, addLink);
        ShadowActivity.IntentForResult host = started.getNextStartedActivityForResult();
        assertEquals(504, host.requestCode);
        assertEquals(11270, host.intent.getIntExtra("bookId", 0));
        assertEquals(24, host.intent.getIntExtra("bookType", 0));
        assertNull(addLink.getData());

        JSONObject open = new JSONObject().put("Action", "weixin_online")
                .put("Data", new JSONObject().put("url", URL.URL_SERVER + "/topic/1.html"));
        ShelfStartHelper.handleStart(shelf, link(IntentLinkHandler.ANDROID_SCHEME, open.toString()));
        Intent page = started.getNextStartedActivity();
        assertEquals(ActivityOnline.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").startsWith(URL.URL_SERVER + "/topic/1.html?"));
    }
}
