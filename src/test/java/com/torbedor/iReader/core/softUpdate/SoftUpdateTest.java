/*
 * Runs the app's update check against the local AppServer under Robolectric. Before calling
 * SoftUpdate.checkUpdate, each test writes an update.json, and for the first test an apk, into the
 * server's folder. Each test then polls with idle and shownDialog until the expected AlertDialog
 * shows, and reads its text by walking the window's views with texts. The first test also presses
 * OK and waits for an ACTION_VIEW intent on the downloaded file. The forced test looks for the
 * prompt again after the shelf is paused and resumed.
 */
package com.torbedor.iReader.core.softUpdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.tools.SDCARD;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.vellelor.iReader.AppRunner;
import com.vellelor.iReaderFree.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.Random;

/**
 * Self-update: a check finds a new version on the server stand-in, the bookshelf's tab screen
 * (MainTabFragment, message 1111113) shows the prompt with the version and the server's notes, and
 * its OK downloads the package and hands it to the installer. A forced one is prompted again when
 * the user comes back to the shelf (ActivityBookShelf.onPostResume).
 */
@RunWith(RobolectricTestRunner.class)
public class SoftUpdateTest {

    /**
     * Runs once for the class. The tests read the server's base URL from AppServer.PROPERTY and
     * the folder it serves from AppServer.FOLDER_PROPERTY.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @Test
    public void checkShowsThePromptAndOkDownloadsAndInstalls() throws Exception {
        // The UpdateUrl written below points at /files/update/ireader_999.apk under the base URL,
        // so the apk written into this folder is the file the download must fetch.
        File folder = new File(System.getProperty(AppServer.FOLDER_PROPERTY), "update");
        folder.mkdirs();
        // 50 KB from a fixed seed, so the byte-for-byte check at the end proves the whole file
        // came down, not just that some file exists.
        byte[] apk = new byte[50 * 1024];
        new Random(5).nextBytes(apk);
        Files.write(new File(folder, "ireader_999.apk").toPath(), apk);
        // The key spellings VesionId and Updateinfo are kept exactly as written here. The two
        // strings in the array are expected back in the prompt joined by a newline.
        Files.write(new File(folder, "update.json").toPath(), ("{\"VesionId\":\"9.9.9\",\"FileName\":\"ireader_999.apk\","
                + "\"UpdateUrl\":\"" + System.getProperty(AppServer.PROPERTY) + "/files/update/ireader_999.apk\","
                + "\"Updateinfo\":[\"书架分组\",\"更快的翻页\"]}").getBytes("UTF-8"));
        Application app = RuntimeEnvironment.getApplication();
        // Storage is mounted and given free space before the shelf starts, so the later download
        // has a card to write to.
        mountCard();
        ActivityBookShelf shelf = Robolectric.buildActivity(ActivityBookShelf.class).setup().get();
        idle();
        // The prompt is expected from the tab screen, so the test first makes sure MainTabFragment
        // is the top fragment.
        assertTrue(shelf.getCoverFragmentManager().getTopFragment() instanceof MainTabFragment);

        try {
            SoftUpdate.checkUpdate();
            AlertDialog prompt = shownDialog();
            String texts = texts(prompt.getWindow().getDecorView());
            // The title line is the app name, one space, then the version, here 9.9.9.
            assertTrue(texts, texts.contains(APP.getString(R.string.app_name) + " 9.9.9"));
            assertTrue(texts, texts.contains("书架分组\n更快的翻页"));

            // The download and the installer start happen asynchronously after OK. The loop below
            // allows up to 20 rounds of idle, which is 2 seconds of sleep plus looper time.
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The final path FileDownloadConfig gives for this file name. Both the install intent
            // and the file check use it.
            String path = FileDownloadConfig.getDownloadFullPathFix("ireader_999.apk");
            Intent install = null;
            for (int i = 0; i < 20 && install == null; i++) {
                idle();
                // Drains every activity started since the last round and keeps the first
                // ACTION_VIEW. Any other started activity is skipped.
                for (Intent started; install == null && (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                    install = Intent.ACTION_VIEW.equals(started.getAction()) ? started : null;
                }
            }
            assertNotNull(install);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals(Uri.fromFile(new File(path)), install.getData());
            // The file at the final path must equal the served bytes exactly.
            assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));
        } finally {
            // Runs even when an assertion fails, so the next test in the same JVM does not find
            // this update.json.
            new File(folder, "update.json").delete();
            SoftUpdate.clearUpdateInfoKey();
        }
    }

    /** With no new version on the server the check says so (APP.showDialog_OK, message 3101). */
    @Test
    public void checkWithoutUpdateSaysUpToDate() throws Exception {
        // Removes any update.json a previous test left behind, so the server offers no newer
        // version.
        new File(new File(System.getProperty(AppServer.FOLDER_PROPERTY), "update"), "update.json").delete();
        Robolectric.buildActivity(ActivityBookShelf.class).setup();
        idle();

        SoftUpdate.checkUpdate();
        AlertDialog notice = shownDialog();
        String texts = texts(notice.getWindow().getDecorView());
        assertTrue(texts, texts.contains(APP.getString(R.string.updated)));
    }

    /** A forced update that a check found is prompted again when the user comes back to the shelf. */
    @Test
    public void forcedUpdateIsPromptedOnComingBackToTheShelf() throws Exception {
        // The same update as in the first test, but with Force set to true. No apk is written
        // because this test never presses OK.
        File update = new File(new File(System.getProperty(AppServer.FOLDER_PROPERTY), "update"), "update.json");
        update.getParentFile().mkdirs();
        Files.write(update.toPath(), ("{\"VesionId\":\"9.9.9\",\"FileName\":\"ireader_999.apk\",\"Force\":true,"
                + "\"UpdateUrl\":\"" + System.getProperty(AppServer.PROPERTY) + "/files/update/ireader_999.apk\","
                + "\"Updateinfo\":[\"书架分组\"]}").getBytes("UTF-8"));
        mountCard();
        AppRunner runner = new AppRunner();
        // The runner's start returns the shelf activity. It is cast here so the same screen can be
        // paused and resumed below.
        ActivityBookShelf shelf = (ActivityBookShelf) runner.start(Duration.ofSeconds(3));
        try {
            SoftUpdate.checkUpdate();
            // The first prompt is dismissed without accepting it. The prompt found after the
            // resume therefore has to come from the shelf coming back, not from this check.
            shownDialog().dismiss();

            // another screen came over the shelf and closed
            runner.screen(shelf).pause().resume();
            String texts = texts(shownDialog().getWindow().getDecorView());
            assertTrue(texts, texts.contains(APP.getString(R.string.app_name) + " 9.9.9"));
        } finally {
            update.delete();
            SoftUpdate.clearUpdateInfoKey();
        }
    }

    /**
     * Marks external storage as mounted and re-runs SDCARD.init so the storage root is this test's
     * card. It then registers StatFs figures for that root so free-space checks see room.
     */
    private static void mountCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the storage root is chosen once a JVM: an earlier test's (deleted) temp dir is replaced by this one's card
        SDCARD.init(false);
        // 100000 blocks in all, 50000 free and 50000 available, so any code that asks for free
        // space on the card gets a non-zero answer.
        ShadowStatFs.registerStats(new File(SDCARD.getStorageDir()), 100000, 50000, 50000);
    }

    /** The dialog that shows next. */
    private static AlertDialog shownDialog() throws InterruptedException {
        // Polls up to 20 times, idling each round. It takes the latest dialog only if it is an
        // AlertDialog that is showing, so a dismissed earlier dialog is never returned, and it
        // fails the test if none shows in time.
        AlertDialog shown = null;
        for (int i = 0; i < 20 && shown == null; i++) {
            idle();
            Dialog d = ShadowDialog.getLatestDialog();
            shown = d instanceof AlertDialog && d.isShowing() ? (AlertDialog) d : null;
        }
        assertNotNull(shown);
        return shown;
    }

    /**
     * Sleeps 100 ms so background threads can post their results, then runs main-looper tasks due
     * within the next 500 ms.
     */
    private static void idle() throws InterruptedException {
        Thread.sleep(100);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    /**
     * Walks the views depth first and appends each TextView's text followed by '|', giving one
     * string to search. Views that are neither TextView nor ViewGroup add nothing. A newline
     * inside one TextView stays in the result as it is.
     */
    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
