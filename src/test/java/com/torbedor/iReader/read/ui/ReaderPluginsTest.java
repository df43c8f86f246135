package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torbedor.iReader.read.ui.ReaderViews.idle;
import static com.torbedor.iReader.read.ui.ReaderViews.touch;
import static com.torbedor.iReader.server.ServerCalls.waitUntil;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.dync.DyncPluginDownloader;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.ui.window.WindowReadHighlight;
import com.torbedor.read.iReader.plugin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The reader's jobs that rest on plugins, which the app downloads from the server stand-in and
 * installs itself: reading aloud (plugin_tts) and the dictionary (plugin_dict2); the note editor
 * (the bookstore plugin's PublisherFragment) is ReaderViews.writeNote's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderPluginsTest {

    @Rule
    public final ReaderViews.TxtBook mBook = new ReaderViews.TxtBook(2);

    /** No plugin on the device before (another test may have installed one) nor after the test. */
    @Before
    @After
    public void removePlugins() throws Exception {
        AppServer.start();
        ReaderViews.removePlugin("plugin_tts");
        ReaderViews.removePlugin("plugin_dict2");
    }

    @Test
    public void readingAloudInstallsItsPluginThenReadsPageAfterPageToTheEnd() throws Exception {
        BookBrowserFragment fragment = mBook.open();

        // without its plugin, 听书 offers it; once its address is known, yes downloads and installs it
        ReaderViews.menuEntry(fragment, R.string.read_menu_tts);
        assertFalse(fragment.ttsController.isPlaying());
        waitUntil(() -> DyncPluginDownloader.getInstance().getDownloadUrl("plugin_tts").length() > 0);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> PluginManager.isInstall("plugin_tts"));
        assertTrue(PluginManager.isInstall("plugin_tts"));

        ReaderViews.menuEntry(fragment, R.string.read_menu_tts);
        assertTrue(fragment.ttsController.isPlaying());
        assertTrue(fragment.mControl.isShowing(900000004));
        int page = fragment.layoutCore.getPageIndexCur();
        // the page's text is read at 150 - speed ms a character, then the next page is
        String text = fragment.layoutCore.getPositionContent();
        int speed = fragment.ttsController.getSpeed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(text.length() * (150L - speed)));
        assertEquals(page + 1, fragment.layoutCore.getPageIndexCur());
        assertTrue(fragment.ttsController.isPlaying());

        // a touch above the panel closes it, reading goes on; a touch on the page pauses it, and
        // the page stays until 听书 reads on
        fragment.mControl.getWindow(900000004).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 540, 10));
        idle();
        assertTrue(fragment.ttsController.isPlaying());
        fragment.contentRoot.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 540, 900));
        fragment.contentRoot.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 540, 900));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(fragment.ttsController.isInStatus(TTSStatus.Pause));
        assertEquals(page + 1, fragment.layoutCore.getPageIndexCur());
        ReaderViews.menuEntry(fragment, R.string.read_menu_tts);
        assertTrue(fragment.ttsController.isPlaying());

        // the last page read, reading stops and its panel closes
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        idle();
        assertEquals(fragment.layoutCore.getBookPageCount() - 1, fragment.layoutCore.getPageIndexCur());
        assertFalse(fragment.ttsController.isSpeaking());
        assertFalse(fragment.mControl.isShowing(900000004));
    }

    @Test
    public void theDictionaryInstalledFromTheServerLooksUpTheSelection() throws Exception {
        BookBrowserFragment fragment = mBook.open();
        WindowReadHighlight menu = ReaderViews.select(fragment, 300, 400);
        String word = fragment.getHighLightText().toLowerCase();
        // the server's dictionary package carries a word list that holds the selected text
        File words = new File(System.getProperty(AppServer.FOLDER_PROPERTY), "plugins/plugin_dict2/dict.txt");
        words.getParentFile().mkdirs();
        Files.write(words.toPath(), (word + "\t书中的一句话\n").getBytes(StandardCharsets.UTF_8));
        try {
            // the dictionary panel offers the plugin; its download installs it (the button drops
            // taps within 500 ms of the last, on the wall clock)
            Thread.sleep(600);
            menu.findViewById(R.id.tex_read_highlight_dict).performClick();
            waitUntil(() -> DyncPluginDownloader.getInstance().getDownloadUrl("plugin_dict2").length() > 0);
            menu.findViewById(R.id.dict_download_status).performClick();
            // not on wifi: the download is asked for once more
            idle();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitUntil(() -> PluginManager.isInstall("plugin_dict2"));
            assertTrue(PluginManager.isInstall("plugin_dict2"));

            // the next selection is looked up in it, which the dictionary button shows
            fragment.mControl.dissmiss(900000003);
            idle();
            menu = ReaderViews.select(fragment, 300, 400);
            Thread.sleep(600);
            menu.findViewById(R.id.tex_read_highlight_dict).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(View.VISIBLE, menu.findViewById(R.id.dict_root_layout).getVisibility());

            assertNotNull(ReaderViews.find(menu.findViewById(R.id.dict_root_layout), TextView.class, "1、书中的一句话"));
        } finally {
            words.delete();
        }
    }
}
