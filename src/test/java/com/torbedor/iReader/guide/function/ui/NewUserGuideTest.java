/*
 * Starts the app fresh with one book in the database, then checks the shelf-slide guide popup. It
 * must be the latest popup window, it must be showing, and it must already be recorded, so
 * needShowGuide returns false for its key. A drag is sent to the popup's root view, down at x 600
 * and up at x 300, which is 300 pixels to the left. After it the popup must be hidden.
 */
package com.torbedor.iReader.guide.function.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.server.AppServer;
import com.vellelor.iReader.AppRunner;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import guide.GuideHelper;

/**
 * A new user's first start ends on the shelf with the guide to sliding it left laid over it; the
 * guide is marked as shown at once, and a slide to the left takes it away.
 */
@RunWith(RobolectricTestRunner.class)
public class NewUserGuideTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @After
    public void tearDown() {
        // Closes the shared adapter the test opened, so the next test opens it again.
        DBAdapter.getInstance().close();
    }

    private static MotionEvent touch(int action, float x) {
        // Both events carry the current uptime and a fixed y of 400. Only the action and x differ.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 400, 0);
    }

    @Test
    public void shelfSlideGuideShowsOnceAndGoesOnASlideLeft() throws Exception {
        DBAdapter.getInstance().open(RuntimeEnvironment.getApplication());
        BookItem book = new BookItem("/sdcard/books/honglou.txt");
        book.mName = "红楼梦";
        book.mType = 1;
        // Puts one book in the database before the app starts, so the app's first start runs with
        // one book already stored.
        DBAdapter.getInstance().insertBook(book);

        new AppRunner().start(Duration.ofSeconds(3));

        PopupWindow guide = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(guide instanceof GuidePop);
        assertTrue(guide.isShowing());
        assertFalse(GuideHelper.needShowGuide("GuideBookshelfSlide"));

        // Events go to the popup window's root view, so the slide is handled by the popup window
        // as a whole.
        View window = guide.getContentView().getRootView();
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 600));
        window.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300));
        assertFalse(guide.isShowing());
    }
}
