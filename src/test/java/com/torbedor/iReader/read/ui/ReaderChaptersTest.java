/*
 * Before each test, writes a three-chapter EPUB into the app's files directory. It opens the book
 * in Activity_BookBrowser_TXT, either by a tap on the shelf or by a direct intent. The chapter
 * test drives the fragment's LayoutCore and the WindowChapterMark window. It jumps by a chapter
 * row, sets a bookmark from the menu, finds it listed under its chapter's title, returns to its
 * page, and deletes it through its row's more button. The font test doubles the font size through
 * the menu's slider listener and compares page counts.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.torbedor.iReader.read.ui.ReaderViews.idle;
import static com.torbedor.iReader.read.ui.ReaderViews.find;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.ui.adapter.NoteListAdapter;
import com.torbedor.iReader.ui.view.BookmarkListView;
import com.torbedor.iReader.ui.window.WindowChapterMark;
import com.torbedor.iReader.ui.window.WindowListSite;
import com.torbedor.read.iReader.plugin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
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
        ReaderViews.prepare(true);
        mBook = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book.epub");
        // The package holds a mimetype entry, a container.xml pointing at OEBPS/content.opf, and
        // three xhtml chapters listed in the manifest and spine.
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(mBook));
        put(zip, "mimetype", "application/epub+zip");
        put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\""
                + " xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                + "</rootfiles></container>");
        StringBuilder manifest = new StringBuilder();
        StringBuilder spine = new StringBuilder();
        // Each chapter has an h1 heading, which the reader takes as the chapter name ("第1章"
        // below), and 100 paragraphs of text.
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
        // Spine order is chapter order, so c1 is chapter index 0 and c3 is index 2.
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

    /** Opens the reader and closes the reading guide of the first book read with Back. */
    private static BookBrowserFragment open(Intent intent) {
        ActivityController<Activity_BookBrowser_TXT> controller = ReaderViews.open(intent, true);
        // The activity must still be running, so the book did not fail to open.
        assertTrue(!controller.get().isFinishing());
        return controller.get().bookFragment;
    }

    private BookBrowserFragment open() {
        return open(ReaderViews.intentFor(mBook.getPath()));
    }

    @Test
    public void anEpubOpensOnItsFirstChapter() throws Exception {
        BookBrowserFragment fragment = open(ReaderViews.tapOnShelf(mBook, 5));
        assertTrue(fragment.layoutCore.isBookOpened());
        assertEquals(3, fragment.layoutCore.getChapterCount());
        assertEquals(0, fragment.layoutCore.getChapIndexCur());
        assertEquals("第1章", fragment.layoutCore.getChapterNameCur());
    }

    @Test
    public void theChapterWindowJumpsAndListsABookmarkThatItsMenuDeletes() {
        BookBrowserFragment fragment = open();
        fragment.mWindowMenu.onShowChapterMark();
        idle();
        WindowChapterMark window = (WindowChapterMark) fragment.mControl.getWindow(WindowChapterMark.WINDOW_ID);
        assertNotNull(window);
        ListView list = find(window, ListView.class, null);
        // One row per chapter in the spine.
        assertEquals(3, list.getAdapter().getCount());
        // Position 2 is the third chapter, which the core reports as index 2.
        list.performItemClick(null, 2, 2);
        idle();
        assertEquals(2, fragment.layoutCore.getChapIndexCur());

        // the menu's bookmark entry, on the chapter's second page
        fragment.layoutCore.onNextPage(0, 0);
        idle();
        String marked = fragment.layoutCore.getPosition();
        fragment.mLocalMenuBar.onMenuBar(900000000, 3, 0, 0);
        // Leaving for chapter 0 lets the tap on the bookmark below show a real jump back to the
        // marked position.
        fragment.layoutCore.onGotoChap(0);
        idle();
        RecyclerView rows = bookmarkRows(fragment);
        // the chapter's title, then the bookmark
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("第3章", ((BookMark) ((NoteListAdapter<?>) rows.getAdapter()).getItems().get(0)).mChapterName);
        // a tap on the bookmark opens the book at its page
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        assertEquals(marked, fragment.layoutCore.getPosition());

        // the bookmark's more button offers to delete it
        rows = bookmarkRows(fragment);
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.more_iv).performClick();
        idle();
        WindowListSite menu = (WindowListSite) fragment.mControl.getWindow(900000001);
        find(menu, TextView.class, RuntimeEnvironment.getApplication().getString(R.string.delete)).performClick();
        idle();
        assertEquals(0, fragment.mBook.getBookMarks().size());
        // Deleting the chapter's only bookmark also drops its title row, which leaves the list
        // empty.
        assertEquals(0, rows.getAdapter().getItemCount());
    }

    /** The chapter window's bookmark tab, laid out. */
    private static RecyclerView bookmarkRows(BookBrowserFragment fragment) {
        fragment.mWindowMenu.onShowChapterMark();
        idle();
        WindowChapterMark window = (WindowChapterMark) fragment.mControl.getWindow(WindowChapterMark.WINDOW_ID);
        // The tab is found by its label for a count of 1, so this helper works only while the book
        // holds exactly one bookmark.
        find(window, TextView.class, RuntimeEnvironment.getApplication().getString(R.string.format_bookmark_count, 1))
                .performClick();
        RecyclerView rows = find(window, BookmarkListView.class).findViewById(R.id.list_id);
        // Lays out the whole window so the RecyclerView creates its row views.
        ReaderViews.layout(window.getRootView());
        return rows;
    }

    @Test
    public void aBiggerFontLaysTheBookOutOnMorePages() {
        BookBrowserFragment fragment = open();
        int pages = fragment.layoutCore.getBookPageCount();
        int size = fragment.configChanger.getRenderConfig().getFontSize();
        // what the menu's font slider calls
        fragment.mTextSlideListener.onChangeFontSize(size * 2);
        idle();
        assertEquals(size * 2, fragment.configChanger.getRenderConfig().getFontSize());
        assertTrue(fragment.layoutCore.getBookPageCount() > pages);
    }
}
