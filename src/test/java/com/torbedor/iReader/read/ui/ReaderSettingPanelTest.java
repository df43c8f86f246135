package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.view.ReadFooterSettingLayout;
import com.torbedor.read.iReader.plugin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The reading menu's settings panel: it holds the brightness and the style pages, and its
 * progress switch moves the slider from one chapter to the whole book.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderSettingPanelTest {

    private static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theProgressSwitchRunsTheSliderThroughTheBook() throws Exception {
        DBAdapter.getInstance().open(RuntimeEnvironment.getApplication());
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "setting.txt");
        FileOutputStream out = new FileOutputStream(book);
        out.write("第1章\n这是正文。\n".getBytes(StandardCharsets.UTF_8));
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_BookBrowser_TXT.class);
        intent.putExtra(Activity_BookBrowser_TXT.INTENT_EXTRA_FILE_PATH, book.getPath());
        Activity_BookBrowser_TXT activity = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        BookBrowserFragment fragment = activity.bookFragment;
        ConfigMgr.getInstance().getReadConfig().changeReadProgressModeTo(0);

        fragment.toggleMenu();
        shadowOf(Looper.getMainLooper()).idle();
        find(fragment.mMenuBar, TextView.class, activity.getString(R.string.dialog_menu_setting)).performClick();
        ReadFooterSettingLayout setting = (ReadFooterSettingLayout) find(fragment.mMenuBar, ReadFooterSettingLayout.class, null);
        assertNotNull(setting);
        assertEquals(2, ((android.support.v4.view.ViewPager) setting.findViewById(R.id.setting_scroll_h)).getAdapter().getCount());

        View toggle = find(setting.getSettingStyleLayout(), TextView.class, activity.getString(R.string.read_progress_by_book));
        toggle.performClick();
        assertEquals(1, ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode);
        assertTrue(toggle.isSelected());
    }
}
