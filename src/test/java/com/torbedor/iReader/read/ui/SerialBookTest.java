/*
 * Tests serialized online books that the local AppServer provides: a header listing three chapters
 * and one text file per chapter, where the first chapter is free and the other two are marked DRM
 * when the book is sold. prepare mounts storage, empties the shelf, deletes the book files left on
 * the device and signs in a visitor; serverHoldsTheBook writes the server's files. The tests then
 * either download the book from the shelf or copy the header and chapter 1 onto the device and
 * open the reader there. Next they turn the page past chapter 1 and check the tips, the chapter
 * index and the files for an owned chapter and for an unowned one.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.drm.DRMUtil;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.widget.BookShelfItemView;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.SerialEpubBook;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.server.ServerCalls;
import com.torbedor.iReader.tools.SDCARD;
import com.torbedor.iReader.ui.presenter.OrderPresenter;
import com.vellelor.iReaderFree.R;
import com.vellelor.iReader.AppRunner;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;

/**
 * Online (serialized) books held by the server stand-in: its header and the files of its
 * chapters, the first free, the others sold.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SerialBookTest {

    /**
     * The book id appears in the server's file names, in the device paths built from PATH and in
     * the order key, so all of these must agree.
     */
    public static final int BOOK = 5001;
    public static final String NAME = "连载书";

    /**
     * This field is set only by tests that open the reader; tearDown destroys it whenever it is
     * non-null.
     */
    private ActivityController<Activity_BookBrowser_TXT> mReader;

    /**
     * The server is started once for the whole class, before any test runs.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @After
    public void tearDown() {
        if (mReader != null) {
            mReader.pause().stop().destroy();
        }
        // The book's row is removed from the database because the database outlives each test.
        // Files on the device stay behind and are deleted by prepare instead.
        DBAdapter.getInstance().deleteBook(bookPath());
    }

    public static String bookPath() {
        return PATH.getSerializedEpubBookDir(BOOK) + NAME + ".zyepub";
    }

    /** The server holds the book: its header and its three chapters (text files), the last two sold when sold. */
    public static void serverHoldsTheBook(boolean sold) throws Exception {
        // The server serves files from the folder named by its system property; the header and the
        // chapters are written under books/ and chapters/ within it.
        File folder = new File(System.getProperty(AppServer.FOLDER_PROPERTY));
        File header = new File(folder, "books/" + BOOK + ".zyepub");
        header.getParentFile().mkdirs();
        // Chapter 1 always has "drm" set to false, while chapters 2 and 3 carry the value of sold.
        // The price of 0.5 is the one the order test expects.
        Files.write(header.toPath(), ("{\"bookId\":" + BOOK + ",\"name\":\"" + NAME + "\",\"author\":\"作者\",\"price\":0.5,"
                + "\"chapters\":[{\"name\":\"第1章 开端\",\"drm\":false},{\"name\":\"第2章 风起\",\"drm\":" + sold + "},"
                + "{\"name\":\"第3章 云涌\",\"drm\":" + sold + "}]}").getBytes(StandardCharsets.UTF_8));
        // Each of the three chapter files holds a title line and then 60 lines of body text. The
        // files are plain UTF-8 text, despite the .epub suffix.
        for (int chapter = 1; chapter <= 3; chapter++) {
            StringBuilder text = new StringBuilder("第" + chapter + "章\n");
            for (int line = 0; line < 60; line++) {
                text.append("这是第").append(chapter).append("章的第").append(line).append("段。\n");
            }
            File file = new File(folder, "chapters/" + BOOK + "_" + chapter + ".epub");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A device with storage, the app's visitor signed in, the shelf empty. */
    public static String prepare() throws Exception {
        ReaderViews.prepare(true);
        // The storage directory is given 100000 blocks, of which 50000 are free and 50000 are
        // available, so size queries on it return non-zero figures.
        ShadowStatFs.registerStats(new File(SDCARD.getStorageDir()), 100000, 50000, 50000);
        // The header and chapters 1 and 2 left by an earlier test are deleted, so that the
        // downloads and the checks for missing files start from nothing.
        for (File file : new File[]{new File(bookPath()), new File(PATH.getSerializedEpubChapPathName(BOOK, 1)),
                new File(PATH.getSerializedEpubChapPathName(BOOK, 2))}) {
            file.delete();
        }
        // The returned user id is what ownedChapterOpensWithItsToken puts into the asset request.
        return ServerCalls.signInVisitor();
    }

    /** Taps the only book of a new shelf; the shelf is returned. */
    private static Activity tapShelfBook() throws Exception {
        // A new shelf activity is built on every call, so its started intents are checked on the
        // activity that this call returns.
        Activity shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        ReaderViews.idle();
        View root = shelf.getWindow().getDecorView();
        ReaderViews.layout(root);
        BookShelfItemView cell = ReaderViews.find(root, BookShelfItemView.class);
        assertNotNull(cell);
        // the shelf drops taps within 500 ms of the last one (on the wall clock)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Six hundred ms of real time passes, which is longer than the 500 ms window the shelf
        // applies, so this tap is not dropped.
        Thread.sleep(600);
        cell.performClick();
        ReaderViews.idle();
        return shelf;
    }

    @Test
    public void shelfBookDownloadsThenOpens() throws Exception {
        serverHoldsTheBook(true);
        prepare();
        BookItem item = new BookItem(bookPath());
        item.mName = NAME;
        // The same type, id and path are set again in openAtFirstChapter so that the reader treats
        // the book as serialized.
        item.mType = 24;
        item.mBookID = BOOK;
        DBAdapter.getInstance().insertBook(item);

        Activity shelf = tapShelfBook();
        // While the book's files are missing, the first tap starts no activity. The download of
        // the header and of chapter 1 begins instead.
        assertEquals(null, shadowOf(shelf).getNextStartedActivity());
        // waitUntil polls until both files exist; bookPath and chapter 1's path are the two files
        // that prepare deleted.
        ServerCalls.waitUntil(() -> new File(bookPath()).isFile() && new File(PATH.getSerializedEpubChapPathName(BOOK, 1)).isFile());
        assertTrue(new File(bookPath()).isFile());
        assertEquals(NAME + "已加入书架", ReaderViews.toastText());

        // A second tap, once the files are present, opens the reader with the intent that the
        // shelf started.
        shelf = tapShelfBook();
        Intent intent = shadowOf(shelf).getNextStartedActivity();
        assertEquals(Activity_BookBrowser_TXT.class.getName(), intent.getComponent().getClassName());
        mReader = ReaderViews.open(intent, true);
        BookBrowserFragment fragment = mReader.get().bookFragment;
        assertTrue(fragment.mBook instanceof SerialEpubBook);
        assertTrue(fragment.mBook.isOpenReady());
        // Chapter indexes count from 0, so 0 here means the first chapter.
        assertEquals(0, fragment.layoutCore.getChapIndexCur());
        assertEquals("第1章 开端", fragment.layoutCore.getChapterNameCur());
        AppRunner.savePicture(mReader.get(), new File("target/serial-book.png"));
    }

    /** The device holds the book's header and its first chapter, which opens. */
    private BookBrowserFragment openAtFirstChapter() throws Exception {
        File folder = new File(System.getProperty(AppServer.FOLDER_PROPERTY));
        new File(bookPath()).getParentFile().mkdirs();
        // The header and chapter 1 are copied from the server's folder straight onto the device,
        // so the reader opens without any download.
        Files.copy(new File(folder, "books/" + BOOK + ".zyepub").toPath(), new File(bookPath()).toPath());
        Files.copy(new File(folder, "chapters/" + BOOK + "_1.epub").toPath(), new File(PATH.getSerializedEpubChapPathName(BOOK, 1)).toPath());
        BookItem item = new BookItem(bookPath());
        item.mName = NAME;
        item.mType = 24;
        item.mBookID = BOOK;
        DBAdapter.getInstance().insertBook(item);
        mReader = ReaderViews.open(ReaderViews.intentFor(bookPath()), true);
        return mReader.get().bookFragment;
    }

    /** Turns to the last page of the chapter, then once more. */
    private void turnPastChapter(BookBrowserFragment fragment) {
        // The loop stops on the last page of the chapter; the extra turn after it asks for the
        // next chapter.
        while (fragment.layoutCore.hasNextPageThisChap()) {
            nextPage();
        }
        nextPage();
    }

    private void nextPage() {
        // Volume down, pressed and then released, turns one page in the reader.
        mReader.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        mReader.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
        ReaderViews.idle();
    }

    /** Waits until the latest tip shows the text; that text, or the last tip's. */
    private static String waitForToast(String text) throws InterruptedException {
        ServerCalls.waitUntil(() -> ShadowToast.getLatestToast() != null && text.equals(ReaderViews.toastText()));
        // Returns null when no tip was ever shown, and otherwise the latest tip's text.
        return ShadowToast.getLatestToast() == null ? null : ReaderViews.toastText();
    }

    @Test
    public void ownedChapterOpensWithItsToken() throws Exception {
        serverHoldsTheBook(true);
        String user = prepare();
        // The visitor's id from prepare and the URL-encoded name go into this asset request before
        // the reader opens.
        ServerCalls.fetch(URL.URL_BASE_PHP + "/stand-in/asset?usr=" + user + "&bookId=" + BOOK + "&name="
                + java.net.URLEncoder.encode(NAME, "UTF-8"), null);
        BookBrowserFragment fragment = openAtFirstChapter();

        // the owned chapter comes, but the licence server refuses its licence: the page stays
        turnPastChapter(fragment);
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.chapter_accept_fail), waitForToast(app.getString(R.string.chapter_accept_fail)));
        // The file for chapter 2 is on the device even though the licence was refused, and the
        // index stays at 0.
        assertTrue(new File(PATH.getSerializedEpubChapPathName(BOOK, 2)).isFile());
        assertEquals(0, fragment.layoutCore.getChapIndexCur());
        // at the chapter again, its token is asked for, and refused
        nextPage();
        assertEquals("no licence", waitForToast("no licence"));
        assertEquals(0, fragment.layoutCore.getChapIndexCur());

        // with the licence the device got for the chapter earlier, the chapter opens
        File token = new File(DRMUtil.getSerializedEpubDrmExpandPath(BOOK, 2));
        token.getParentFile().mkdirs();
        // The token file is JSON whose token field holds "licence" in Base64. It lies at the DRM
        // path for chapter 2, where the reader looks on its next attempt.
        Files.write(token.toPath(), ("{\"token\":\"" + Base64.getEncoder().encodeToString("licence".getBytes(StandardCharsets.UTF_8))
                + "\"}").getBytes(StandardCharsets.UTF_8));
        nextPage();
        assertEquals(1, fragment.layoutCore.getChapIndexCur());
        assertEquals("第2章 风起", fragment.layoutCore.getChapterNameCur());
        // The token is deleted at the end so that later tests find no licence for chapter 2.
        token.delete();
    }

    @Test
    public void chapterNotOwnedLeadsToItsUnpaidOrder() throws Exception {
        serverHoldsTheBook(true);
        prepare();
        BookBrowserFragment fragment = openAtFirstChapter();

        turnPastChapter(fragment);
        // the server prices the chapter and the reader fetches its order page; the fee screen is
        // refused in this mode (ActivityBase)
        String refused = RuntimeEnvironment.getApplication().getString(R.string.tips_not_support_order);
        assertEquals(refused, waitForToast(refused));
        // The key joins the int and the string: 5001 + "2" gives "50012", which is the order for
        // chapter 2 of this book.
        ReadOrder order = OrderPresenter.readOrderMap.get(BOOK + "2");
        assertNotNull(order);
        assertEquals(0.5f, order.chargingInfo.price, 0);
        assertEquals(0, fragment.layoutCore.getChapIndexCur());
        // Since the order was not paid, the file for chapter 2 was never fetched.
        assertFalse(new File(PATH.getSerializedEpubChapPathName(BOOK, 2)).exists());
    }
}
