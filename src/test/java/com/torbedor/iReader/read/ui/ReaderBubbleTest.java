/*
 * Opens a txt book through the TxtBook rule and writes a note from the selection menu. It then
 * shows that note's bubble through BookBrowserFragment's private showNoteBubble, with the note's
 * id placed in HighLighter.sNoteIdForStrong. A long press in the bubble closes it and opens the
 * editor, and the editor's text replaces the remark of that same note. A second test moves the
 * brightness slider of the settings panel and reads the window's brightness. Brightness lives in
 * the shared ConfigMgr read config, so setUp saves it and tearDown puts it back.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static com.torbedor.iReader.read.ui.ReaderViews.idle;
import static com.torbedor.iReader.read.ui.ReaderViews.select;
import static com.torbedor.iReader.read.ui.ReaderViews.writeNote;
import static com.torbedor.iReader.read.ui.ReaderViews.find;

import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.ui.view.ReadFooterSettingBrightLayout;
import com.torbedor.iReader.ui.window.WindowReadNoteBubble;
import com.torbedor.read.iReader.plugin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Method;
import java.util.List;

/**
 * The note bubble over a note's mark (a long press on a note edits it in the note editor) and the
 * reading menu's brightness slider, with a txt book open as in ReaderHighlightMenuTest.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderBubbleTest {

    @Rule
    public final ReaderViews.TxtBook mBook = new ReaderViews.TxtBook(2);

    /**
     * Brightness and auto-brightness as they were before the test, saved in setUp and restored in
     * tearDown.
     */
    private float mBrightness;
    private boolean mAutoBrightness;

    @Before
    public void setUp() {
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        mBrightness = config.mBrightness;
        mAutoBrightness = config.mEnableAutoBrightness;
    }

    /** The read settings outlive the test. */
    @After
    public void tearDown() {
        // sNoteIdForStrong is static; left set, it would still point at this note in later tests,
        // so -1 clears it.
        HighLighter.sNoteIdForStrong = -1;
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        config.changeBrightnessTo(mBrightness);
        config.enableAutoBrightness(mAutoBrightness);
    }

    @Test
    public void aLongPressInTheNoteBubbleEditsThatNote() throws Exception {
        BookBrowserFragment fragment = mBook.open();
        int bookId = fragment.mBook.getBookItem().mBookID;
        // a note written through the selection menu
        select(fragment, 300, 400).findViewById(R.id.tex_read_highlight_note).performClick();
        idle();
        writeNote(fragment, "一条笔记");
        BookHighLight note = DBAdapter.getInstance().queryHighLightsList(bookId).get(0);

        // the note's mark is tapped: the engine emphasizes it and the reader shows its bubble
        HighLighter.sNoteIdForStrong = note.id;
        // showNoteBubble is private and is reached by reflection; it is called with a null String,
        // and the note comes from sNoteIdForStrong.
        Method show = BookBrowserFragment.class.getDeclaredMethod("showNoteBubble", String.class);
        show.setAccessible(true);
        show.invoke(fragment, (String) null);
        idle();
        // The bubble is looked up by its window id, which yields null once the window is closed.
        WindowReadNoteBubble bubble = (WindowReadNoteBubble) fragment.mControl.getWindow(900000013);
        assertNotNull(bubble);
        TextView text = find(bubble, TextView.class, "一条笔记");
        assertNotNull(text);

        text.performLongClick();
        idle();
        // The long press must close the bubble before the editor takes the new text.
        assertNull(fragment.mControl.getWindow(900000013));
        // the note editor returns the rewritten note
        writeNote(fragment, "改过的笔记");
        List<BookHighLight> notes = DBAdapter.getInstance().queryHighLightsList(bookId);
        // One row with the same id shows that the edit rewrote the note and did not add a second
        // one.
        assertEquals(1, notes.size());
        assertEquals(note.id, notes.get(0).id);
        assertEquals("改过的笔记", notes.get(0).remark);
    }

    @Test
    public void theBrightnessSliderSetsTheWindowBrightness() {
        BookBrowserFragment fragment = mBook.open();
        ReaderViews.menuEntry(fragment, R.string.dialog_menu_setting);
        ReadFooterSettingBrightLayout panel = find(fragment.mMenuBar, ReadFooterSettingBrightLayout.class, null);
        assertNotNull(panel);
        Line_SeekBar slider = find(panel, Line_SeekBar.class, null);
        // a slider without a subject line still shows
        assertTrue(slider.isShown());
        // Progress 40 is expected to reach the window as a screenBrightness of 0.4, within 0.001.
        slider.setProgress(40);
        idle();
        assertEquals(0.4f, mBook.reader.get().getWindow().getAttributes().screenBrightness, 0.001f);
    }
}
