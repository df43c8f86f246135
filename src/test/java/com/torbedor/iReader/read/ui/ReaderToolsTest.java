package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torbedor.iReader.read.ui.ReaderViews.touch;
import static com.torbedor.iReader.read.ui.ReaderViews.select;
import static com.torbedor.iReader.read.ui.ReaderViews.find;

import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.HighLine.ViewHighLight;
import com.torbedor.iReader.ui.window.WindowReadHighlight;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.window.WindowAutoScroll;
import com.torbedor.read.iReader.plugin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The reader's tools with a txt book open: select and highlight, the dictionary without its
 * plugin, auto-scroll. Native graphics: the highlighter clears its picture by recording a 0 x 0
 * one, which the legacy graphics shadow refuses.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderToolsTest {

    private File mBook;
    private ActivityController<Activity_BookBrowser_TXT> mReader;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DBAdapter.getInstance().open(RuntimeEnvironment.getApplication());
        mBook = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book.txt");
        StringBuilder text = new StringBuilder();
        for (int chapter = 1; chapter <= 3; chapter++) {
            text.append("第").append(chapter).append("章\n");
            for (int line = 0; line < 200; line++) {
                text.append("这是第").append(chapter).append("章的第").append(line).append("段正文。\n");
            }
        }
        FileOutputStream out = new FileOutputStream(mBook);
        out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    /**
     * The reader is closed and the book it put on the shelf taken off: the database outlives the
     * test (whose files do not), and a later test's shelf would show a book without its file.
     */
    /** Opens the book and closes the first-read guide with Back. */
    private ActivityController<Activity_BookBrowser_TXT> open() {
        mReader = ReaderViews.open(ReaderViews.intentFor(mBook.getPath()), true);
        return mReader;
    }

    @After
    public void tearDown() {
        if (mReader != null) {
            mReader.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
        DBAdapter.getInstance().deleteBook(mBook.getPath());
    }

    private static String toastText() {
        return ((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString();
    }

    @Test
    public void aSelectionIsHighlightedAndTheRubberDeletesIt() {
        BookBrowserFragment fragment = open().get().bookFragment;
        int bookId = fragment.mBook.getBookItem().mBookID;

        WindowReadHighlight menu = select(fragment, 300, 400);
        menu.findViewById(R.id.tex_read_highlight_line_clear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, DBAdapter.getInstance().queryHighLightsList(bookId).size());
        // the selection is over: its view has left the page
        assertNull(find((ViewGroup) fragment.contentRoot.getParent(), ViewHighLight.class));

        // the same place again: the menu offers the rubber, which removes the highlight
        menu = select(fragment, 300, 400);
        menu.findViewById(R.id.tex_read_highlight_line_clear).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, DBAdapter.getInstance().queryHighLightsList(bookId).size());
    }

    @Test
    public void theDictionaryWithoutItsPluginOffersIt() {
        PluginUtil.deleteDirectory(new File(PluginUtil.getPlugDir("plugin_dict2")));
        BookBrowserFragment fragment = open().get().bookFragment;

        WindowReadHighlight menu = select(fragment, 300, 400);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.dict_download_layout).getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dict_download_title_install),
                ((TextView) menu.findViewById(R.id.dict_download_title)).getText().toString());

        // the dictionary button opens the panel holding the offer to install
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        menu.findViewById(R.id.tex_read_highlight_dict).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(menu.findViewById(R.id.tex_read_highlight_dict).isSelected());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.dict_root_layout).getVisibility());
    }

    @Test
    public void autoScrollFromTheMenuChangesItsSpeedAndQuits() {
        ActivityController<Activity_BookBrowser_TXT> controller = open();
        BookBrowserFragment fragment = controller.get().bookFragment;
        fragment.toggleMenu();
        shadowOf(Looper.getMainLooper()).idle();
        find(fragment.mMenuBar, TextView.class, RuntimeEnvironment.getApplication().getString(R.string.read_menu_auto_scroll))
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WindowAutoScroll panel = (WindowAutoScroll) fragment.mControl.getWindow(900000001);
        assertNotNull(panel);

        View root = controller.get().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // the slider is dragged to about a quarter: the speed is 101 less the slider's value
        SeekBar slider = find(panel, SeekBar.class);
        float y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, slider.getWidth() / 4f, y));
        slider.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, slider.getWidth() / 4f, y));
        shadowOf(Looper.getMainLooper()).idle();
        int speed = ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed;
        assertEquals(101 - (slider.getProgress() + 1), speed);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_scroll_speed) + (101 - speed), toastText());

        find(panel, TextView.class, RuntimeEnvironment.getApplication().getString(R.string.bookshelf_back)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.auto_read_quit), toastText());
        assertTrue(!fragment.mControl.isShowing(900000001));
    }
}
