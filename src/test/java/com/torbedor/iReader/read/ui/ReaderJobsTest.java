package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.widget.BookShelfItemView;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The reader's jobs, started from a tap on the book on the shelf, or as the shelf starts them (an
 * intent naming the book file):
 * the book opens and shows a page, keys turn pages, the menu opens, closing keeps the position
 * and reopening returns to it, and a file the engine cannot read ends with the open-failure tip.
 * The reader closes at once when no storage is mounted, so the tests mount it.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

    private File mBook;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the user has granted what the app asks for, so no permission screen comes between
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        DBAdapter.getInstance().open(RuntimeEnvironment.getApplication());
        // an empty shelf: the database outlives earlier tests, whose books it may still list
        DBAdapter.getInstance().delete("shelfitem", null, null);
        DBAdapter.getInstance().delete("booklist", null, null);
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

    /** Puts the book on the shelf, taps its cell and returns the intent the shelf starts the reader with. */
    private Intent tapOnShelf(File book) throws InterruptedException {
        ContentValues values = new ContentValues();
        values.put("name", "book");
        values.put("path", book.getPath());
        values.put("type", 1);
        values.put("shelfhide", 0);
        long id = DBAdapter.getInstance().insert("booklist", null, values);
        ContentValues shelf = new ContentValues();
        shelf.put("shelfItemId", id);
        shelf.put("shelfItemType", 1);
        shelf.put("shelfItemOrder", 1000000);
        shelf.put("shelfItemOrderInFolder", -1);
        shelf.put("item_ext_txt2", "1");
        DBAdapter.getInstance().insert("shelfitem", null, shelf);

        ActivityBookShelf activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        BookShelfItemView cell = findCell(root);
        assertNotNull(cell);
        // a tap long after the last one: the shelf drops taps within 500 ms of the last (Util.inQuickClick,
        // on the wall clock)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(600);
        cell.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_BookBrowser_TXT.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static BookShelfItemView findCell(View view) {
        if (view instanceof BookShelfItemView) {
            return (BookShelfItemView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BookShelfItemView cell = findCell(((ViewGroup) view).getChildAt(i));
                if (cell != null) {
                    return cell;
                }
            }
        }
        return null;
    }

    private ActivityController<Activity_BookBrowser_TXT> open(String path) {
        return open(ReaderViews.intentFor(path));
    }

    private ActivityController<Activity_BookBrowser_TXT> open(Intent intent) {
        return ReaderViews.open(intent, false);
    }

    private static BookBrowserFragment reader(ActivityController<Activity_BookBrowser_TXT> controller) {
        return controller.get().bookFragment;
    }

    @Test
    public void opensATxtTurnsPagesAndOpensTheMenu() throws Exception {
        ActivityController<Activity_BookBrowser_TXT> controller = open(tapOnShelf(mBook));
        BookBrowserFragment fragment = reader(controller);
        assertNotNull(fragment.layoutCore);
        assertTrue(fragment.layoutCore.isBookOpened());
        String first = fragment.layoutCore.getPosition();

        // the first book read shows the reading guide, which takes the keys until back closes it
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!controller.get().isFinishing());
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
        // the tip is the text of the toast's own view (ZYToast)
        TextView tip = (TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(com.torbedor.read.iReader.plugin.R.string.tip_openbook_fail),
                tip.getText().toString());
        assertTrue(controller.get().isFinishing());
    }
}
