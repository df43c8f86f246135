package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The reader's jobs, started as the shelf starts them (an intent naming the book file):
 * the book opens and shows a page, keys turn pages, the menu opens, closing keeps the position
 * and reopening returns to it, and a file the engine cannot read ends with the open-failure tip.
 * Not yet run: they join the build once the reader's chain compiles.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

    private File mBook;

    @Before
    public void setUp() throws Exception {
        DBAdapter.getInstance().open(RuntimeEnvironment.getApplication());
        mBook = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book.txt");
        StringBuilder text = new StringBuilder();
        for (int chapter = 1; chapter <= 3; chapter++) {
            text.append("第").append(chapter).append("章\n");
            for (int line = 0; line < 200; line++) {
                text.append("这是第").append(chapter).append("章的第").append(line).append("段正文。\n");
            }
        }
        FileOutputStream out = new FileOutputStream(mBook);
        out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    private ActivityController<Activity_BookBrowser_TXT> open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_BookBrowser_TXT.class);
        intent.putExtra(Activity_BookBrowser_TXT.INTENT_EXTRA_FILE_PATH, path);
        ActivityController<Activity_BookBrowser_TXT> controller =
                Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent).setup();
        View root = controller.get().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static BookBrowserFragment reader(ActivityController<Activity_BookBrowser_TXT> controller) {
        return controller.get().bookFragment;
    }

    @Test
    public void opensATxtTurnsPagesAndOpensTheMenu() {
        ActivityController<Activity_BookBrowser_TXT> controller = open(mBook.getPath());
        BookBrowserFragment fragment = reader(controller);
        assertNotNull(fragment.layoutCore);
        assertTrue(fragment.layoutCore.isBookOpened());
        String first = fragment.layoutCore.getPosition();

        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(core.comparePosition(fragment.layoutCore.getPosition(), first) > 0);

        fragment.toggleMenu();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment.mMenuBar != null && fragment.mMenuBar.isShown());
    }

    @Test
    public void closingKeepsThePositionAndReopeningReturnsToIt() {
        ActivityController<Activity_BookBrowser_TXT> controller = open(mBook.getPath());
        BookBrowserFragment fragment = reader(controller);
        fragment.layoutCore.onGotoChap(2);
        shadowOf(Looper.getMainLooper()).idle();
        String read = fragment.layoutCore.getPosition();
        controller.pause().stop().destroy();

        BookItem item = DBAdapter.getInstance().queryBook(mBook.getPath());
        assertEquals(read, item.mReadPosition);

        BookBrowserFragment again = reader(open(mBook.getPath()));
        assertEquals(2, again.layoutCore.getChapIndexCur());
    }

    @Test
    public void nightModeChangesThePageTheme() {
        BookBrowserFragment fragment = reader(open(mBook.getPath()));
        fragment.configChanger.enableNightMode(true, false);
        assertTrue(ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian"));
        fragment.configChanger.enableNightMode(false, false);
        assertTrue(!ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian"));
    }

    @Test
    public void anUnreadableFileShowsTheOpenFailure() throws Exception {
        File broken = new File(RuntimeEnvironment.getApplication().getFilesDir(), "broken.epub");
        FileOutputStream out = new FileOutputStream(broken);
        out.write(new byte[]{1, 2, 3});
        out.close();
        ActivityController<Activity_BookBrowser_TXT> controller = open(broken.getPath());
        assertEquals(RuntimeEnvironment.getApplication().getString(com.torbedor.read.iReader.plugin.R.string.tip_openbook_fail),
                ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
    }
}
