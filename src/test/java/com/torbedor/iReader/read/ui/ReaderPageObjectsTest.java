/*
 * Builds a five-chapter EPUB in setUp, with one kind of object per chapter repeated 800 times,
 * plus a blank PNG and two known media payloads, then opens the reader on it. Each test moves to a
 * chapter by its 0-based spine index, taps or pinches at fixed points, and checks the result: a
 * started intent, a chapter change, an image viewer, a gallery, a playing MediaPlayer or a video
 * view. The media tests also fetch the entry back through HttpServer. tearDown stops playback,
 * destroys the activity and deletes the book's record, so no saved position carries into the next
 * test.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torbedor.iReader.read.ui.ReaderViews.touch;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.MediaPalyerMgr;
import com.torbedor.net.httpserver.HttpServer;
import com.vellelor.iReader.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Links and media in the pages of an EPUB: each chapter of the test book is filled with one kind
 * of object, so that a tap in the middle of its page lands on one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderPageObjectsTest {

    /**
     * Known payloads stored as the archive's media entries, compared byte for byte with what the
     * local HTTP server returns.
     */
    private static final byte[] AUDIO = "ID3 audio bytes of the book".getBytes(StandardCharsets.UTF_8);
    private static final byte[] VIDEO = "video bytes of the book".getBytes(StandardCharsets.UTF_8);

    private File mBook;
    private ActivityController<Activity_BookBrowser_TXT> mReader;

    @Before
    public void setUp() throws Exception {
        // Storage must be mounted and the database open before the reader is opened at the end of
        // setUp.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DBAdapter.getInstance().open(RuntimeEnvironment.getApplication());
        mBook = new File(RuntimeEnvironment.getApplication().getFilesDir(), "objects.epub");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(mBook));
        put(zip, "META-INF/container.xml", "<container><rootfiles><rootfile full-path=\"OEBPS/content.opf\"/></rootfiles></container>");
        // Index i is chapter i, counted from 0: outside link, link into the book, images, audio,
        // video. The link in chapter 1 targets id end, which is chapter 2's paragraph.
        String[] pages = {
                "<p><a href=\"http://example.com/page\">" + repeat("外链", 800) + "</a></p>",
                "<p><a href=\"c3.xhtml#end\">" + repeat("内链", 800) + "</a></p>",
                "<p id=\"end\">" + repeat("<img src=\"../images/p.png\"/>", 800) + "</p>",
                "<p>" + repeat("<audio src=\"media/a.mp3\"></audio>", 800) + "</p>",
                "<p>" + repeat("<video><source src=\"media/v.mp4\"/></video>", 800) + "</p>"};
        StringBuilder manifest = new StringBuilder();
        StringBuilder spine = new StringBuilder();
        for (int i = 0; i < pages.length; i++) {
            // Manifest ids c1 to c5 and the spine list the same order, so pages[i] becomes spine
            // position i.
            manifest.append("<item id=\"c").append(i + 1).append("\" href=\"c").append(i + 1).append(".xhtml\"/>");
            spine.append("<itemref idref=\"c").append(i + 1).append("\"/>");
            put(zip, "OEBPS/c" + (i + 1) + ".xhtml", "<html><body><h1>第" + (i + 1) + "章</h1>" + pages[i] + "</body></html>");
        }
        put(zip, "OEBPS/content.opf", "<package><metadata><dc:title>物件</dc:title></metadata><manifest>" + manifest
                + "</manifest><spine>" + spine + "</spine></package>");
        // A blank 40 by 30 PNG stored at the archive root, which the chapters' ../images/p.png
        // resolves to from OEBPS.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        put(zip, "images/p.png", png.toByteArray());
        put(zip, "OEBPS/media/a.mp3", AUDIO);
        put(zip, "OEBPS/media/v.mp4", VIDEO);
        // Closing writes the zip's central directory, so it must happen before the reader opens
        // the file.
        zip.close();
        mReader = ReaderViews.open(ReaderViews.intentFor(mBook.getPath()), true);
    }

    private static String repeat(String s, int times) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < times; i++) {
            out.append(s);
        }
        return out.toString();
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        put(zip, name, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    @After
    public void tearDown() {
        // Stops any playback the audio test started before the reader is torn down.
        MediaPalyerMgr.getInstance().stop();
        mReader.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        // Removes the record saved for this path, so the next test's open does not return to a
        // saved position.
        DBAdapter.getInstance().deleteBook(mBook.getPath());
    }

    /** Goes to a chapter and taps the middle of its page. */
    private BookBrowserFragment tapInChapter(int chapter) {
        BookBrowserFragment fragment = mReader.get().bookFragment;
        // Chapters count from 0; idle lets the jump lay out the page before the tap.
        fragment.layoutCore.onGotoChap(chapter);
        shadowOf(Looper.getMainLooper()).idle();
        // A down and an up at the same point with no move between them make a tap at (160, 300),
        // mid-page, where the repeated object is expected.
        fragment.contentRoot.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 160, 300));
        fragment.contentRoot.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 160, 300));
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private static byte[] fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop; with a 4096-byte
            // buffer it does not return 0.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void anOutsideLinkOpensInTheBrowser() {
        tapInChapter(0);
        // The intent the tap started, recorded by the shadow activity rather than launched.
        Intent intent = shadowOf(mReader.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://example.com/page", intent.getDataString());
    }

    @Test
    public void aLinkIntoTheBookGoesToItsPlace() {
        BookBrowserFragment fragment = tapInChapter(1);
        // The link into c3.xhtml#end lands in chapter index 2.
        assertEquals(2, fragment.layoutCore.getChapIndexCur());
    }

    @Test
    public void anImageOpensEnlarged() throws Exception {
        BookBrowserFragment fragment = tapInChapter(2);
        assertNotNull(fragment.mImageViewInBook);
        assertTrue(fragment.mImageViewInBook.isShow());
        // the tapped image is framed on the page (a nine-patch), under its enlarged copy
        AppRunner.savePicture(mReader.get(), new File("target/reader-image.png"));
        assertTrue(!mReader.get().isFinishing());
    }

    @Test
    public void twoFingersOnAnImageOpenTheChaptersGalleryAndBackClosesIt() {
        BookBrowserFragment fragment = mReader.get().bookFragment;
        fragment.layoutCore.onGotoChap(2);
        shadowOf(Looper.getMainLooper()).idle();
        MotionEvent.PointerProperties[] pointers = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        // The second finger gets pointer id 1; the first keeps the default 0.
        pointers[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = 160;
        coords[0].y = 300;
        coords[1].x = 200;
        coords[1].y = 340;
        long now = android.os.SystemClock.uptimeMillis();
        fragment.contentRoot.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 160, 300));
        // ACTION_POINTER_DOWN with pointer index 1 in its index bits marks the second finger as
        // going down; the other arguments give pointer count 2, no meta or button state, precision
        // 1 and zero for the rest.
        fragment.contentRoot.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_POINTER_DOWN
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();

        GalleryManager gallery = fragment.galleryManager;
        assertTrue(gallery.isShowing());
        // One gallery page per image of the chapter, 800 in all; the pager shows currentPage,
        // which is past the first image.
        assertEquals(800, gallery.viewPager.getAdapter().getCount());
        assertEquals(gallery.currentPage, gallery.viewPager.getCurrentItem());
        assertTrue(gallery.currentPage > 0);

        // Back closes only the gallery, leaving the reader running.
        mReader.get().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!gallery.isShowing());
        assertTrue(!mReader.get().isFinishing());
    }

    @Test
    public void anAudioPlaysFromTheBookThroughTheLocalServer() throws Exception {
        // Every data source gets media info of 1000 ms duration and 0 preparation delay, so the
        // shadow player can prepare and play it.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        tapInChapter(3);
        MediaPlayer player = MediaPalyerMgr.getInstance().getPlayer();
        assertTrue(player.isPlaying());
        // The server's address plus the entry path, URL-encoded as a path query in which %2F
        // stands for the slash.
        String url = HttpServer.getInstance().getHttpAddr() + "/?path=OEBPS%2Fmedia%2Fa.mp3";
        assertEquals(DataSource.toDataSource(url), shadowOf(player).getDataSource());
        // The same URL must return exactly the bytes stored in the archive.
        assertArrayEquals(AUDIO, fetch(url));
    }

    @Test
    public void aVideoIsShownOverThePageAndServedFromTheBook() throws Exception {
        BookBrowserFragment fragment = tapInChapter(4);
        assertNotNull(fragment.mVideoViewInBook);
        assertArrayEquals(VIDEO, fetch(HttpServer.getInstance().getHttpAddr() + "/?path=OEBPS%2Fmedia%2Fv.mp4"));
    }
}
