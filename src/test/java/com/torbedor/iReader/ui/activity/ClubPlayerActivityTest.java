package com.torbedor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginWeb;
import com.torbedor.iReader.service.VoiceService;
import com.torbedor.iReader.tools.SDCARD;
import com.torbedor.iReader.ui.fragment.LoadPluginFragment;
import com.torbedor.iReader.voice.entity.ChapterBean;
import com.torbedor.iReader.voice.media.VoicePlayController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;

/**
 * VoiceService keeps a notification while an audio book plays; tapping it opens the player screen,
 * whose page is the bookstore plugin's ClubPlayerFragment. That plugin is not installed, so the
 * screen shows its loading page (which fetches the plugin) and the audio goes on; stop, then the
 * notification's exit, end the service.
 */
@RunWith(RobolectricTestRunner.class)
public class ClubPlayerActivityTest {

    @Test
    public void notificationOpensThePlayerScreen() {
        // not installed: the server stand-in serves it, and another test may have installed it
        ((PluginWeb) PluginFactory.createPlugin(PluginManager.PLUGIN_BOOKSTORE)).uninstall();
        ChapterBean chapter = new ChapterBean();
        chapter.mBookId = 200;
        chapter.mChapterId = 3;
        // where the audio book downloader keeps the chapter's audio
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(SDCARD.getCacheSDCardDir() + "iReader/ting/files/200/3.abk"),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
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
        LoadPluginFragment page = (LoadPluginFragment) screen.getCoverFragmentManager().getTopFragment();
        assertEquals("pluginweb_pub_bookstore", page.getArguments().getString("pluginId"));
        assertTrue(page.getView().isShown());
        assertTrue(VoicePlayController.getInstance().isPlaying());

        service.onStartCommand(new Intent(VoiceService.ACTION_STOP), 0, 3);
        service.onStartCommand(new Intent(service.getExitAction()), 0, 4);
        assertTrue(shadow.isStoppedBySelf());
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(VoiceService.NOTIFICATION_ID));
    }
}
