/*
 * Wires a menu bar to the progress listener of a fragment that is never attached to an activity.
 * The test then opens the settings panel by its label, clicks the by-book progress entry and
 * checks the shared read config. That config is a singleton, so its mode is reset to 0 first to
 * make the click's change visible.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.torbedor.iReader.read.ui.ReaderViews.find;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.view.ReadFooterSettingLayout;
import com.torbedor.iReader.ui.window.WindowReadMenuBar;
import com.torbedor.read.iReader.plugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The reading menu's settings panel: it holds the brightness and the style pages, and its
 * progress switch, answered by the reader's listener, moves the slider from one chapter to the
 * whole book.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderSettingPanelTest {

    @Test
    public void theProgressSwitchRunsTheSliderThroughTheBook() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfigMgr.getInstance().getReadConfig().changeReadProgressModeTo(0);
        BookBrowserFragment reader = new BookBrowserFragment();
        WindowReadMenuBar menu = new WindowReadMenuBar(activity, null, null, 0, 0, null);
        menu.setSettingStyleListener(reader.mProgressButtonListener);
        menu.build(900000000);

        // The entry is found by its label text, read from the same string resource the menu uses.
        find(menu, TextView.class, activity.getString(R.string.dialog_menu_setting)).performClick();
        ReadFooterSettingLayout setting = find(menu, ReadFooterSettingLayout.class, null);
        assertNotNull(setting);
        assertEquals(2, ((ViewPager) setting.findViewById(R.id.setting_scroll_h)).getAdapter().getCount());

        View toggle = find(setting.getSettingStyleLayout(), TextView.class, activity.getString(R.string.read_progress_by_book));
        toggle.performClick();
        // Mode 1 is what the listener stores for the by-book entry, and the entry itself is then
        // marked selected.
        assertEquals(1, ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode);
        assertTrue(toggle.isSelected());
    }
}
