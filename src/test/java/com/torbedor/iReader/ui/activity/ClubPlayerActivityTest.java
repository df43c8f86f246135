package com.torbedor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.read.ui.ReaderViews;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.server.ServerCalls;
import com.torbedor.iReader.service.VoiceService;
import com.torbedor.iReader.tools.SDCARD;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.AudioFiles;
import com.torbedor.iReader.voice.media.VoicePlayController;
import com.torbedor.read.iReader.plugin.bookstore.ClubPlayerFragment;
import com.vellelor.iReaderFree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.util.ArrayList;

/**
 * VoiceService keeps a notification while an audio book plays; tapping it opens the player screen,
 * whose page is the bookstore plugin's ClubPlayerFragment. When that plugin is not installed, the
 * screen fetches it from the server stand-in first; the page shows the chapter that plays, and the
 * audio goes on; stop, then the notification's exit, end the service.
 */
@RunWith(RobolectricTestRunner.class)
public class ClubPlayerActivityTest {

    @Test
    public void notificationOpensThePlayerScreen() throws Exception {
        AppServer.start();
        // not installed: the server stand-in serves it, and another test may have installed it
        ReaderViews.removePlugin(PluginManager.PLUGIN_BOOKSTORE);
        ChapterBean chapter = new ChapterBean();
        chapter.mBookId = 200;
        chapter.mChapterId = 3;
        chapter.mChapterName = "第三回";
        // where the audio book downloader keeps the chapter's audio
        AudioFiles.writeAac(new File(SDCARD.getCacheSDCardDir() + "iReader/ting/files/200/3.abk"), 60);
        VoiceService service = Robolectric.buildService(VoiceService.class).create().get();
        service.onStartCommand(new Intent(VoiceService.ACTION_PLAY).putExtra("task", chapter), 0, 1);
        service.onStartCommand(new Intent(VoiceService.ACTION_SHOW_NOTIFICATION).putExtra("title", "chapter 3")
                .putExtra("isPlaying", true), 0, 2);

        ShadowService shadow = shadowOf(service);
        assertEquals(VoiceService.NOTIFICATION_ID, shadow.getLastForegroundNotificationId());
        Notification notification = shadow.getLastForegroundNotification();
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ClubPlayerActivity.class.getName(), open.getComponent().getClassName());

        ClubPlayerActivity screen = Robolectric.buildActivity(ClubPlayerActivity.class, open).setup().get();
        ServerCalls.waitUntil(() -> screen.getCoverFragmentManager().getTopFragment() instanceof ClubPlayerFragment);
        assertTrue(PluginManager.isInstall(PluginManager.PLUGIN_BOOKSTORE));
        View player = screen.getCoverFragmentManager().getTopFragment().getView();
        assertTrue(player.isShown());
        ArrayList<View> shown = new ArrayList<>();
        player.findViewsWithText(shown, "第三回", View.FIND_VIEWS_WITH_TEXT);
        player.findViewsWithText(shown, screen.getString(R.string.audio_pause), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(2, shown.size());
        assertTrue(VoicePlayController.getInstance().isPlaying());

        service.onStartCommand(new Intent(VoiceService.ACTION_STOP), 0, 3);
        service.onStartCommand(new Intent(service.getExitAction()), 0, 4);
        assertTrue(shadow.isStoppedBySelf());
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(VoiceService.NOTIFICATION_ID));
    }
}
