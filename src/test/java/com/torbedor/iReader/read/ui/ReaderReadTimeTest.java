package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.torbedor.iReader.read.ui.ReaderViews.idle;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.AssetStore;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.server.ServerCalls;
import com.torbedor.iReader.tools.DATE;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

/**
 * The time read in a book of the store (one with a book id): the reader counts the minutes while
 * the book is open and sends them to the server as the book closes; a book read on another device
 * first takes the server's total. Each test opens, pages and closes the book, and its upload may
 * still be answered as the test ends.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderReadTimeTest {

    private static final int BOOK_ID = 7101;

    private File mBook;
    private String mUser;
    private ActivityController<Activity_BookBrowser_TXT> mReader;

    @Before
    public void setUp() throws Exception {
        AppServer.start();
        ReaderViews.prepare(true);
        mUser = ServerCalls.signInVisitor();
        mBook = ReaderViews.txtBook(3);
        BookItem item = new BookItem(mBook.getPath());
        item.mName = "book";
        item.mType = 1;
        item.mBookID = BOOK_ID;
        DBAdapter.getInstance().insertBook(item);
    }

    @After
    public void tearDown() {
        DBAdapter.getInstance().deleteBook(mBook.getPath());
    }

    /**
     * Opens the book away from a minute's edge. The reader counts each wall-clock minute that the
     * reading touches, and the wait for the book to open moves the test's clock on by a moment, so
     * a start in the last or first seconds of a minute would touch one minute more.
     */
    private void open() throws InterruptedException {
        long second = DATE.getFixedTimeStamp() / 1000 % 60;
        if (second < 2 || second > 50) {
            Thread.sleep((62 - second) % 60 * 1000);
        }
        mReader = ReaderViews.open(ReaderViews.intentFor(mBook.getPath()), true);
    }

    /** Turns two pages of the open book and stays on the page for the minutes; then closes it with Back. */
    private void read(int minutes) {
        BookBrowserFragment fragment = mReader.get().bookFragment;
        fragment.layoutCore.onNextPage(0, 0);
        idle();
        fragment.layoutCore.onNextPage(0, 0);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
        ReaderViews.back(mReader.get());
        assertTrue(mReader.get().isFinishing());
        mReader.pause().stop().destroy();
        idle();
    }

    /** The user's time in the book on the server, as ReadStatTracker asks it (URL_READ_TIME). */
    private int serverMinutes() {
        try {
            String total = ServerCalls.fetchText(URL.URL_READ_TIME,
                    ("bookId=" + BOOK_ID + "&userName=" + mUser).getBytes(StandardCharsets.UTF_8));
            return JSON.parseObject(total).getIntValue("body");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theMinutesReadAreSentAsTheBookCloses() throws Exception {
        open();
        read(3);

        ServerCalls.waitUntil(() -> serverMinutes() > 0);
        int minutes = serverMinutes();
        assertTrue("minutes on the server: " + minutes, minutes >= 3 && minutes <= 4);
    }

    @Test
    public void aBookReadElsewhereAddsToTheServersTotal() throws Exception {
        // ten minutes read on another day, on another device
        byte[] bits = new byte[180];
        bits[60] = (byte) 0xFF;
        bits[61] = 3;
        String data = "{\"bookId\":\"" + BOOK_ID + "\",\"bookType\":24,\"time\":[{\"key\":\"20261201\",\"value\":\""
                + Base64.getEncoder().encodeToString(bits) + "\"}]}";
        ServerCalls.fetch(URL.URL_UPLOAD_READ_TIME, ("userName=" + mUser + "&data="
                + URLEncoder.encode(data, "UTF-8")).getBytes(StandardCharsets.UTF_8));

        // the book opens with the server's total
        open();
        String key = "readTime_" + mUser + "_" + BOOK_ID;
        ServerCalls.waitUntil(() -> AssetStore.getInstance().getInt(key, 0) == 10);
        assertEquals(10, AssetStore.getInstance().getInt(key, 0));

        read(3);
        ServerCalls.waitUntil(() -> AssetStore.getInstance().getInt(key, 0) > 10);
        int total = AssetStore.getInstance().getInt(key, 0);
        assertTrue("minutes on the device: " + total, total >= 13 && total <= 15);
        ServerCalls.waitUntil(() -> serverMinutes() > 10);
        assertEquals(total, serverMinutes());
    }
}
