package com.torbedor.iReader.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.BookUrlBuilder;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.ui.presenter.RefundPresenter;
import com.torbedor.read.iReader.plugin.R;
import com.vellelor.iReader.AppRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * The refund page, opened from the bookshelf by its page address: it shows the owned book that the
 * server describes; "refund" returns the book on the server, plays the shrinking cover and closes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RefundTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    private static String fetch(String url, byte[] post) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new java.net.URL(url).openConnection();
        if (post != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(post);
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) bytes.write(buf, 0, n);
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
    }

    @Test
    public void refundReturnsTheBookAndClosesThePage() throws Exception {
        ActivityBookShelf shelf = (ActivityBookShelf) new AppRunner().start(Duration.ofSeconds(3));
        JSONObject visitor = JSON.parseObject(fetch(URL.URL_ACCOUNT_REGIST, new byte[0])).getJSONObject("body");
        String user = visitor.getString("userName");
        Account.getInstance().initAccount(user, visitor.getString("zyeid"));
        fetch(URL.URL_BASE_PHP + "/stand-in/asset?usr=" + user + "&bookId=4711&name="
                + URLEncoder.encode("红楼梦", "UTF-8") + "&author=" + URLEncoder.encode("曹雪芹", "UTF-8"), null);

        Bundle bundle = new Bundle();
        bundle.putInt(RefundPresenter.BUNDLE_BOOKID, 4711);
        assertTrue(DyncEnterManager.startActivityOrFragment(shelf, DyncEnterManager.makePageUrl("RefundFragment"), bundle));
        idle();
        RefundFragment page = (RefundFragment) shelf.getCoverFragmentManager().getTopFragment();
        for (int i = 0; i < 100 && page.isLoading(); i++) {
            idle();
        }
        assertFalse(page.isLoading());
        assertEquals("红楼梦", ((TextView) page.getView().findViewById(R.id.refund_bookname)).getText().toString());
        assertEquals("曹雪芹", ((TextView) page.getView().findViewById(R.id.refund_bookauthor)).getText().toString());

        assertTrue(page.getView().findViewById(R.id.refund_bottom_refund).performClick());
        for (int i = 0; i < 100 && page.isAdded(); i++) {
            idle();
        }
        assertFalse(page.isAdded());
        String status = fetch(BookUrlBuilder.getAssetRefundStatusUrl(0, 4711), null);
        assertFalse(JSON.parseObject(status).getJSONObject("body").getBooleanValue("hasAsset"));
    }
}
