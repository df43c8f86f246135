package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.read.HighLine.ViewHighLight;
import com.torbedor.iReader.ui.window.WindowReadHighlight;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** What the reader's tests share: a book opened in the reader, touches on its page, views found in it. */
final class ReaderViews {

    private ReaderViews() {
    }

    /** The intent that opens a book file in the reader, as the shelf builds it. */
    static Intent intentFor(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_BookBrowser_TXT.class);
        intent.putExtra(Activity_BookBrowser_TXT.INTENT_EXTRA_FILE_PATH, path);
        return intent;
    }

    /** Lays a window out on a 1080 x 1920 screen. */
    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Starts the reader and lays it out; closeGuide also closes the first-read guide with Back. */
    static ActivityController<Activity_BookBrowser_TXT> open(Intent intent, boolean closeGuide) {
        ActivityController<Activity_BookBrowser_TXT> controller =
                Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent).setup();
        layout(controller.get().getWindow().getDecorView());
        shadowOf(Looper.getMainLooper()).idle();
        if (closeGuide) {
            controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            shadowOf(Looper.getMainLooper()).idle();
        }
        return controller;
    }

    static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** A long press on the page, then the finger lifts: the selection's menu opens. */
    static WindowReadHighlight select(BookBrowserFragment fragment, float x, float y) {
        fragment.contentRoot.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewHighLight selection = find((ViewGroup) fragment.contentRoot.getParent(), ViewHighLight.class);
        assertNotNull(selection);
        selection.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        shadowOf(Looper.getMainLooper()).idle();
        WindowReadHighlight menu = (WindowReadHighlight) fragment.mControl.getWindow(900000003);
        assertNotNull(menu);
        return menu;
    }

    static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, null);
    }

    /** The first view of the type in the tree; with a text, the first such text view showing it. */
    static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
