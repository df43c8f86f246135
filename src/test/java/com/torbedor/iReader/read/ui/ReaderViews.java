package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.widget.BookShelfItemView;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.plugin.PluginWeb;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.HighLine.ViewHighLight;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.server.ServerCalls;
import com.torbedor.iReader.ui.window.WindowReadHighlight;
import com.torbedor.read.iReader.plugin.bookstore.PublisherFragment;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** What the reader's tests share: a book opened in the reader, touches on its page, views found in it. */
public final class ReaderViews {

    private ReaderViews() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Mounts the storage (the reader closes at once without it) and opens the database; empty also
     * grants what the app asks for (so no permission screen comes between) and empties the shelf,
     * which the database keeps from earlier tests.
     */
    public static void prepare(boolean empty) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        DBAdapter.getInstance().open(app);
        if (empty) {
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
            DBAdapter.getInstance().delete("shelfitem", null, null);
            DBAdapter.getInstance().delete("booklist", null, null);
        }
    }

    /** A txt book in the app's files: chapters "第n章" of 200 lines each. */
    public static File txtBook(int chapters) throws IOException {
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book.txt");
        StringBuilder text = new StringBuilder();
        for (int chapter = 1; chapter <= chapters; chapter++) {
            text.append("第").append(chapter).append("章\n");
            for (int line = 0; line < 200; line++) {
                text.append("这是第").append(chapter).append("章的第").append(line).append("段正文。\n");
            }
        }
        try (FileOutputStream out = new FileOutputStream(book)) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        }
        return book;
    }

    /** Puts the book on the shelf, taps its cell and returns the intent the shelf starts the reader with. */
    static Intent tapOnShelf(File book, int type) throws InterruptedException {
        BookItem item = new BookItem(book.getPath());
        item.mName = "book";
        item.mType = type;
        DBAdapter.getInstance().insertBook(item);
        Activity activity = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        idle();
        View root = activity.getWindow().getDecorView();
        layout(root);
        BookShelfItemView cell = find(root, BookShelfItemView.class);
        assertNotNull(cell);
        // a tap long after the last one: the shelf drops taps within 500 ms of the last (Util.inQuickClick,
        // on the wall clock)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(600);
        cell.performClick();
        idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_BookBrowser_TXT.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Closes the reader (if open) and takes the book, its lines and notes out of the database, which outlives the test. */
    public static void close(ActivityController<Activity_BookBrowser_TXT> reader, File book) {
        if (reader != null) {
            int bookId = reader.get().bookFragment.mBook.getBookItem().mBookID;
            reader.pause().stop().destroy();
            idle();
            for (BookHighLight line : DBAdapter.getInstance().queryHighLightsList(bookId)) {
                DBAdapter.getInstance().deleteHighLight(line.id);
            }
        }
        DBAdapter.getInstance().deleteBook(book.getPath());
    }

    /**
     * Takes a plugin off the device, with its download: both outlive the test, and other tests
     * count on a plugin they did not install being absent.
     */
    public static void removePlugin(String id) {
        AbsPlugin plugin = PluginFactory.createPlugin(id);
        if (plugin instanceof PluginWeb) {
            ((PluginWeb) plugin).uninstall();
        } else {
            PluginManager.unInstalledPlugin(id);
            PluginUtil.deleteDirectory(new File(PluginUtil.getPlugDir(id)));
        }
        FileDownloadManager.getInstance().cancel(PluginUtil.getZipPath(id), true);
    }

    /**
     * A rule: before each test a txt book of the chapters (storage mounted, database open), which
     * open() opens in the reader; after it, the reader closes and the book leaves the database: the
     * database outlives the test (whose files do not), and a later shelf would show a book without its file.
     * The note editor's plugin, which writeNote installs, leaves the device too.
     */
    static final class TxtBook extends ExternalResource {
        private final int mChapters;
        File file;
        ActivityController<Activity_BookBrowser_TXT> reader;

        TxtBook(int chapters) {
            mChapters = chapters;
        }

        @Override
        protected void before() throws Throwable {
            prepare(false);
            file = txtBook(mChapters);
        }

        @Override
        protected void after() {
            close(reader, file);
            removePlugin(PluginManager.PLUGIN_BOOKSTORE);
        }

        /** Opens the book and closes the first-read guide with Back. */
        BookBrowserFragment open() {
            reader = ReaderViews.open(intentFor(file.getPath()), true);
            return reader.get().bookFragment;
        }
    }

    /**
     * The note editor that the reader has just asked for: the bookstore plugin's page, which the
     * reader opens in a page of its own (the plugin is fetched from the server stand-in and
     * installed first, when not there). The text is written in it and handed back to the reader.
     */
    static void writeNote(BookBrowserFragment fragment, String text) throws Exception {
        AppServer.start();
        Activity reader = fragment.getActivity();
        ShadowActivity.IntentForResult asked;
        do {
            // (past what else the reader started, e.g. the permission screen)
            asked = shadowOf(reader).getNextStartedActivityForResult();
        } while (asked.requestCode == -1);
        ActivityController<ActivityOnline> page = Robolectric.buildActivity(ActivityOnline.class, asked.intent).setup();
        ServerCalls.waitUntil(() -> page.get().getCoverFragmentManager().getTopFragment() instanceof PublisherFragment);
        View editor = page.get().getCoverFragmentManager().getTopFragment().getView();
        find(editor, EditText.class).setText(text);
        find(editor, Button.class).performClick();
        idle();
        shadowOf(reader).receiveResult(asked.intent, shadowOf(page.get()).getResultCode(), shadowOf(page.get()).getResultIntent());
        idle();
    }

    /** Opens the reading menu and taps its entry of the text. */
    static void menuEntry(BookBrowserFragment fragment, int text) {
        fragment.toggleMenu();
        idle();
        find(fragment.mMenuBar, TextView.class, RuntimeEnvironment.getApplication().getString(text)).performClick();
        idle();
    }

    /** The tip shown last: the text of the toast's own view (ZYToast). */
    public static String toastText() {
        return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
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
        idle();
        if (closeGuide) {
            back(controller.get());
        }
        return controller;
    }

    /** Presses and releases Back on the screen, and lets what it starts run. */
    static void back(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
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
        idle();
        WindowReadHighlight menu = (WindowReadHighlight) fragment.mControl.getWindow(900000003);
        assertNotNull(menu);
        return menu;
    }

    public static <T extends View> T find(View view, Class<T> type) {
        return find(view, type, null);
    }

    /** Every view of the type in the tree, in drawing order. */
    public static <T extends View> java.util.List<T> findAll(View view, Class<T> type) {
        java.util.List<T> found = new java.util.ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The first view of the type in the tree; with a text, the first such text view showing it. */
    public static <T extends View> T find(View view, Class<T> type, String text) {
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
