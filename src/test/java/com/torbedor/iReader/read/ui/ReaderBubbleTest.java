package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static com.torbedor.iReader.read.ui.ReaderViews.touch;
import static com.torbedor.iReader.read.ui.ReaderViews.find;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.HighLine.ViewHighLight;
import com.torbedor.iReader.ui.view.ReadFooterSettingBrightLayout;
import com.torbedor.iReader.ui.window.WindowReadHighlight;
import com.torbedor.iReader.ui.window.WindowReadNoteBubble;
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

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/**
 * The note bubble over a note's mark (a long press on a note edits it in the note editor) and the
 * reading menu's brightness slider, with a txt book open as in ReaderHighlightMenuTest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderBubbleTest {

    private File mBook;
    private ActivityController<Activity_BookBrowser_TXT> mReader;
    private float mBrightness;
    private boolean mAutoBrightness;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DBAdapter.getInstance().open(RuntimeEnvironment.getApplication());
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        mBrightness = config.mBrightness;
        mAutoBrightness = config.mEnableAutoBrightness;
        mBook = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book.txt");
        StringBuilder text = new StringBuilder();
        for (int chapter = 1; chapter <= 2; chapter++) {
            text.append("第").append(chapter).append("章\n");
            for (int line = 0; line < 200; line++) {
                text.append("这是第").append(chapter).append("章的第").append(line).append("段正文。\n");
            }
        }
        FileOutputStream out = new FileOutputStream(mBook);
        out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    /** The database and the read settings outlive the test. */
    @After
    public void tearDown() {
        if (mReader != null) {
            int bookId = mReader.get().bookFragment.mBook.getBookItem().mBookID;
            mReader.pause().stop().destroy();
            shadowOf(Looper.getMainLooper()).idle();
            for (BookHighLight line : DBAdapter.getInstance().queryHighLightsList(bookId)) {
                DBAdapter.getInstance().deleteHighLight(line.id);
            }
        }
        DBAdapter.getInstance().deleteBook(mBook.getPath());
        HighLighter.sNoteIdForStrong = -1;
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        config.changeBrightnessTo(mBrightness);
        config.enableAutoBrightness(mAutoBrightness);
    }

    /** Opens the book and closes the first-read guide with Back. */
    private BookBrowserFragment open() {
        mReader = ReaderViews.open(ReaderViews.intentFor(mBook.getPath()), true);
        return mReader.get().bookFragment;
    }

    @Test
    public void aLongPressInTheNoteBubbleEditsThatNote() throws Exception {
        BookBrowserFragment fragment = open();
        int bookId = fragment.mBook.getBookItem().mBookID;
        // a note written through the selection menu
        fragment.contentRoot.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 400));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        find((ViewGroup) fragment.contentRoot.getParent(), ViewHighLight.class, null)
                .dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300, 400));
        shadowOf(Looper.getMainLooper()).idle();
        WindowReadHighlight menu = (WindowReadHighlight) fragment.mControl.getWindow(900000003);
        menu.findViewById(R.id.tex_read_highlight_note).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent result = new Intent();
        result.putExtra("publisherContent", "一条笔记");
        fragment.onActivityResult(8466, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        BookHighLight note = DBAdapter.getInstance().queryHighLightsList(bookId).get(0);

        // the note's mark is tapped: the engine emphasizes it and the reader shows its bubble
        HighLighter.sNoteIdForStrong = note.id;
        Method show = BookBrowserFragment.class.getDeclaredMethod("showNoteBubble", String.class);
        show.setAccessible(true);
        show.invoke(fragment, (String) null);
        shadowOf(Looper.getMainLooper()).idle();
        WindowReadNoteBubble bubble = (WindowReadNoteBubble) fragment.mControl.getWindow(900000013);
        assertNotNull(bubble);
        TextView text = find(bubble, TextView.class, "一条笔记");
        assertNotNull(text);

        text.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(fragment.mControl.getWindow(900000013));
        // the note editor (a plugin, not in this host) returns the rewritten note
        Intent edited = new Intent();
        edited.putExtra("publisherContent", "改过的笔记");
        fragment.onActivityResult(8466, Activity.RESULT_OK, edited);
        shadowOf(Looper.getMainLooper()).idle();
        List<BookHighLight> notes = DBAdapter.getInstance().queryHighLightsList(bookId);
        assertEquals(1, notes.size());
        assertEquals(note.id, notes.get(0).id);
        assertEquals("改过的笔记", notes.get(0).remark);
    }

    @Test
    public void theBrightnessSliderSetsTheWindowBrightness() {
        BookBrowserFragment fragment = open();
        fragment.toggleMenu();
        shadowOf(Looper.getMainLooper()).idle();
        find(fragment.mMenuBar, TextView.class, RuntimeEnvironment.getApplication().getString(R.string.dialog_menu_setting))
                .performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ReadFooterSettingBrightLayout panel = find(fragment.mMenuBar, ReadFooterSettingBrightLayout.class, null);
        assertNotNull(panel);
        find(panel, Line_SeekBar.class, null).setProgress(40);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.4f, mReader.get().getWindow().getAttributes().screenBrightness, 0.001f);
    }
}
