package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torbedor.iReader.read.ui.ReaderViews.layout;
import static com.torbedor.iReader.read.ui.ReaderViews.find;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.widget.BookShelfItemView;
import com.torbedor.iReader.ui.window.WindowChapterMark;
import com.torbedor.read.iReader.plugin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The reader on an EPUB: it opens from the shelf on its first chapter, the chapter and bookmark
 * window jumps to a chapter and lists a bookmark added there, and a bigger font lays the book
 * out on more pages.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderChaptersTest {

    private File mBook;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        DBAdapter.getInstance().open(app);
        DBAdapter.getInstance().delete("shelfitem", null, null);
        DBAdapter.getInstance().delete("booklist", null, null);
        mBook = new File(app.getFilesDir(), "book.epub");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(mBook));
        put(zip, "mimetype", "application/epub+zip");
        put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\""
                + " xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                + "</rootfiles></container>");
        StringBuilder manifest = new StringBuilder();
        StringBuilder spine = new StringBuilder();
        for (int chapter = 1; chapter <= 3; chapter++) {
            manifest.append("<item id=\"c").append(chapter).append("\" href=\"c").append(chapter)
                    .append(".xhtml\" media-type=\"application/xhtml+xml\"/>");
            spine.append("<itemref idref=\"c").append(chapter).append("\"/>");
            StringBuilder body = new StringBuilder("<html><head><title>t</title></head><body><h1>第")
                    .append(chapter).append("章</h1>");
            for (int line = 0; line < 100; line++) {
                body.append("<p>这是第").append(chapter).append("章的第").append(line).append("段正文。</p>");
            }
            put(zip, "OEBPS/c" + chapter + ".xhtml", body.append("</body></html>").toString());
        }
        put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package version=\"2.0\">"
                + "<metadata><dc:title>小书</dc:title></metadata><manifest>" + manifest
                + "</manifest><spine>" + spine + "</spine></package>");
        zip.close();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /** Puts the book on the shelf, taps its cell and returns the intent the shelf starts the reader with. */
    private Intent tapOnShelf() throws InterruptedException {
        ContentValues values = new ContentValues();
        values.put("name", "book");
        values.put("path", mBook.getPath());
        values.put("type", 5);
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
        layout(root);
        BookShelfItemView cell = (BookShelfItemView) find(root, BookShelfItemView.class, null);
        assertNotNull(cell);
        // the shelf drops taps within 500 ms of the last one (on the wall clock)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(600);
        cell.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Activity_BookBrowser_TXT.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the reader and closes the reading guide of the first book read with Back. */
    private static BookBrowserFragment open(Intent intent) {
        ActivityController<Activity_BookBrowser_TXT> controller = ReaderViews.open(intent, true);
        assertTrue(!controller.get().isFinishing());
        return controller.get().bookFragment;
    }

    private BookBrowserFragment open() {
        return open(ReaderViews.intentFor(mBook.getPath()));
    }

    @Test
    public void anEpubOpensOnItsFirstChapter() throws Exception {
        BookBrowserFragment fragment = open(tapOnShelf());
        assertTrue(fragment.layoutCore.isBookOpened());
        assertEquals(3, fragment.layoutCore.getChapterCount());
        assertEquals(0, fragment.layoutCore.getChapIndexCur());
        assertEquals("第1章", fragment.layoutCore.getChapterNameCur());
    }

    @Test
    public void theChapterWindowJumpsAndListsABookmarkAddedThere() {
        BookBrowserFragment fragment = open();
        fragment.mWindowMenu.onShowChapterMark();
        shadowOf(Looper.getMainLooper()).idle();
        WindowChapterMark window = (WindowChapterMark) fragment.mControl.getWindow(WindowChapterMark.WINDOW_ID);
        assertNotNull(window);
        ListView list = (ListView) find(window, ListView.class, null);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, fragment.layoutCore.getChapIndexCur());

        // the menu's bookmark entry
        fragment.mLocalMenuBar.onMenuBar(900000000, 3, 0, 0);
        fragment.mWindowMenu.onShowChapterMark();
        shadowOf(Looper.getMainLooper()).idle();
        window = (WindowChapterMark) fragment.mControl.getWindow(WindowChapterMark.WINDOW_ID);
        find(window, TextView.class, RuntimeEnvironment.getApplication().getString(R.string.format_bookmark_count, 1))
                .performClick();
        list = (ListView) find(window, ListView.class, null);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(String.valueOf(list.getAdapter().getItem(0)).startsWith("第3章\n"));
    }

    @Test
    public void aBiggerFontLaysTheBookOutOnMorePages() {
        BookBrowserFragment fragment = open();
        int pages = fragment.layoutCore.getBookPageCount();
        int size = fragment.configChanger.getRenderConfig().getFontSize();
        // what the menu's font slider calls
        fragment.mTextSlideListener.onChangeFontSize(size * 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(size * 2, fragment.configChanger.getRenderConfig().getFontSize());
        assertTrue(fragment.layoutCore.getBookPageCount() > pages);
    }
}
