package com.torbedor.iReader.online;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.ui.fragment.WebFragment;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The JS bridge: a page calls the object its web view registers as "TorbeDorJS". The "order"
 * command of a bought book goes through JSProtocol's pay protocol, which hands the book's download
 * to the FeeManager and confirms it to the page; a book name that leaves the book folder is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class JavascriptActionTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    /** The screens of this test stay open; later tests must not take them for the current one. */
    @After
    public void tearDown() {
        APP.setCurrActivity(null);
    }

    private static String order(int bookId, String bookName, String downloadUrl) {
        return "{\"Action\":\"order\",\"Data\":{\"downloadInfo\":{\"type\":1,\"bookId\":" + bookId
                + ",\"bookName\":\"" + bookName + "\",\"feeUnit\":10,\"downloadUrl\":\"" + downloadUrl
                + "\"},\"chargingInfo\":{\"feeType\":2}}}";
    }

    @Test
    public void orderCommandHandsTheBookDownloadToTheFeeManager() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityOnline.class);
        intent.putExtra("url", URL.URL_SERVER + "/store/book.html");
        ActivityOnline activity = Robolectric.buildActivity(ActivityOnline.class, intent).setup().get();
        WebFragment page = (WebFragment) activity.getCoverFragmentManager().getTopFragment();
        ShadowWebView web = shadowOf(page.getWebView());
        JavascriptAction js = (JavascriptAction) web.getJavascriptInterface("TorbeDorJS");

        String pageUrl = web.getLastLoadedUrl();
        String url = URL.URL_SERVER + "/files/books/7.epub";
        FeeManager fee = FeeManager.getInstance();
        int before = fee.getDownloadBookId();
        // a book name that resolves outside the book folder ends the order
        js.do_command(order(8, "../../b.epub", url));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, fee.getDownloadBookId());
        assertEquals(pageUrl, web.getLastLoadedUrl());

        js.do_command(order(7, "a.epub", url));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, fee.getDownloadBookId());
        assertEquals(PATH.getBookDir() + "a.epub", fee.getDownloadPath());
        assertTrue(fee.getDownloadUrl(), fee.getDownloadUrl().startsWith(url + "?"));
        assertEquals("javascript:smsSendConfirm(true)", web.getLastLoadedUrl());
    }
}
