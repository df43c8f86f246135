package com.torbedor.iReader.setting.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.ui.ReaderViews;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.read.iReader.plugin.R;
import com.vellelor.iReader.AppRunner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The settings screen, opened from the app: the cache row shows its title beside the cache size;
 * switching "keep the screen on" off lets a reading screen's window go dark by the system's
 * timeout, and on again keeps it lit; switching volume-key paging on puts its flag in what the
 * reading engine is configured with.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    private static boolean keepsScreenOn(ActivityBase activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    @Test
    public void switchesChangeWhatTheReaderUses() throws Exception {
        AppRunner runner = new AppRunner();
        ActivityBase shelf = (ActivityBase) runner.start(Duration.ofSeconds(3));
        PluginRely.jumpSetting();
        runner.follow(Duration.ofMillis(500));
        ActivityMySetting setting = (ActivityMySetting) runner.current();
        FragmentSetting fragment = (FragmentSetting) setting.getFragmentManager().findFragmentById(R.id.activity_setting);
        PreferenceSwitch screen = (PreferenceSwitch) fragment.findPreference(setting.getString(R.string.setting_key_screen_close_time));
        PreferenceSwitch volume = (PreferenceSwitch) fragment.findPreference(setting.getString(R.string.setting_key_read_volume_key));
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        // the cache row (no icon) shows its title left of the cache size
        TextView cacheTitle = ReaderViews.find(setting.getWindow().getDecorView(), TextView.class, setting.getString(R.string.setting_cache_clear));
        TextView cacheSize = ((View) cacheTitle.getParent().getParent()).findViewById(R.id.item_rightdesc);
        assertTrue(cacheTitle.getWidth() > 0);
        assertTrue(cacheSize.getLeft() > cacheTitle.getLeft());

        assertTrue(screen.isChecked());
        screen.getSwitchView().performClick();
        assertFalse(screen.isChecked());
        assertEquals(0, config.mCustomLightUpTime);
        shelf.setScreenOn();
        shelf.restScreenOn();
        assertFalse(keepsScreenOn(shelf));

        screen.getSwitchView().performClick();
        assertEquals(Config_Read.READ_CLOSE_TIME_ALWAYS, config.mCustomLightUpTime);
        shelf.restScreenOn();
        assertTrue(keepsScreenOn(shelf));

        assertFalse(volume.isChecked());
        volume.getSwitchView().performClick();
        assertTrue(volume.isChecked());
        assertTrue((config.getEnableFlag() & Config_Read.FLAG_ENABLE_TURN_PAGE_VOLUMEKEY) != 0);
    }
}
