/*
 * Starts the app to its bookshelf, signs in a visitor and records book 4711 on the server as that
 * visitor's. The test then opens the refund page by its page address and checks what the page
 * loads and what refunding does. Server answers arrive on other threads, so each step waits with
 * ServerCalls, for up to 20 s, until the page's state changes.
 */
package com.torbedor.iReader.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.BookUrlBuilder;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.server.ServerCalls;
import com.torbedor.iReader.ui.presenter.RefundPresenter;
import com.torbedor.read.iReader.plugin.R;
import com.vellelor.iReader.AppRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.net.URLEncoder;
import java.time.Duration;

/**
 * The refund page, opened from the bookshelf by its page address: it shows the owned book that the
 * server describes; "refund" returns the book on the server, plays the shrinking cover and closes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RefundTest {

    /**
     * Started once, before any test in the class.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void refundReturnsTheBookAndClosesThePage() throws Exception {
        ActivityBookShelf shelf = (ActivityBookShelf) new AppRunner().start(Duration.ofSeconds(3));
        String user = ServerCalls.signInVisitor();
        // Records book 4711 with this name and author as owned by the visitor; the Chinese names
        // are URL-encoded to fit in the query.
        ServerCalls.fetch(URL.URL_BASE_PHP + "/stand-in/asset?usr=" + user + "&bookId=4711&name="
                + URLEncoder.encode("红楼梦", "UTF-8") + "&author=" + URLEncoder.encode("曹雪芹", "UTF-8"), null);

        Bundle bundle = new Bundle();
        // The page reads the book id from this bundle key.
        bundle.putInt(RefundPresenter.BUNDLE_BOOKID, 4711);
        assertTrue(DyncEnterManager.startActivityOrFragment(shelf, DyncEnterManager.makePageUrl("RefundFragment"), bundle));
        // One step lets the page join the shelf's stack before the top fragment is read.
        ServerCalls.pass();
        RefundFragment page = (RefundFragment) shelf.getCoverFragmentManager().getTopFragment();
        ServerCalls.waitUntil(() -> !page.isLoading());
        assertFalse(page.isLoading());
        assertEquals("红楼梦", ((TextView) page.getView().findViewById(R.id.refund_bookname)).getText().toString());
        assertEquals("曹雪芹", ((TextView) page.getView().findViewById(R.id.refund_bookauthor)).getText().toString());

        assertTrue(page.getView().findViewById(R.id.refund_bottom_refund).performClick());
        // The page leaves the stack only after the refund call has been answered and the cover has
        // played.
        ServerCalls.waitUntil(() -> !page.isAdded());
        assertFalse(page.isAdded());
        String status = ServerCalls.fetchText(BookUrlBuilder.getAssetRefundStatusUrl(0, 4711), null);
        // The server's status for 4711 now reports no asset, so the refund reached the server.
        assertFalse(JSON.parseObject(status).getJSONObject("body").getBooleanValue("hasAsset"));
    }
}
