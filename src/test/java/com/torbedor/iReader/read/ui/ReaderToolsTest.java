/*
 * Exercises the reader's tools on a three-chapter txt book that the rule writes and opens before
 * each test: selecting text, highlighting it and rubbing the highlight out, the selection's
 * magnifier, the dictionary panel when its plugin is absent, and auto-scroll from the reading
 * menu. Each test opens the book through the rule, acts on the page with touch events and the main
 * looper paused, and checks the database, the menu windows, the last tip or the page index. The
 * rule closes the reader and takes the book and its highlights out of the database after every
 * test.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torbedor.iReader.read.ui.ReaderViews.idle;
import static com.torbedor.iReader.read.ui.ReaderViews.toastText;
import static com.torbedor.iReader.read.ui.ReaderViews.touch;
import static com.torbedor.iReader.read.ui.ReaderViews.select;
import static com.torbedor.iReader.read.ui.ReaderViews.find;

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
import com.vellelor.iReader.AppRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The reader's tools with a txt book open: select and highlight, the dictionary without its
 * plugin, auto-scroll. Native graphics: the highlighter clears its picture by recording a 0 x 0
 * one, which the legacy graphics shadow refuses.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderToolsTest {

    /**
     * A fresh book of 3 chapters of 200 lines each is written before every test, and removed from
     * the database afterwards together with its highlights.
     */
    @Rule
    public final ReaderViews.TxtBook mBook = new ReaderViews.TxtBook(3);

    @Test
    public void aSelectionIsHighlightedAndTheRubberDeletesIt() {
        BookBrowserFragment fragment = mBook.open();
        // The id is read before anything is selected, so that the highlight counts below are for
        // this book alone.
        int bookId = fragment.mBook.getBookItem().mBookID;

        // A press at (300, 400) held for a second of looper time and then released opens the
        // selection's menu.
        WindowReadHighlight menu = select(fragment, 300, 400);
        menu.findViewById(R.id.tex_read_highlight_line_clear).performClick();
        idle();
        // The first click on the rubber's button, made where no highlight exists yet, stores one
        // highlight.
        assertEquals(1, DBAdapter.getInstance().queryHighLightsList(bookId).size());
        // the selection is over: its view has left the page
        assertNull(find((ViewGroup) fragment.contentRoot.getParent(), ViewHighLight.class));

        // the same place again: the menu offers the rubber, which removes the highlight
        menu = select(fragment, 300, 400);
        // The same view id now finds the highlight stored at this place and deletes it, so the
        // count drops from 1 to 0.
        menu.findViewById(R.id.tex_read_highlight_line_clear).performClick();
        idle();
        assertEquals(0, DBAdapter.getInstance().queryHighLightsList(bookId).size());
    }

    @Test
    public void theSelectionsMagnifierDrawsOverThePage() throws Exception {
        BookBrowserFragment fragment = mBook.open();
        // Only the DOWN is sent, never an UP, so the selection stays in its dragging state while
        // the check runs.
        fragment.contentRoot.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 400));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // the finger is still down: the selection's view shows the magnifier (a nine-patch frame)
        assertNotNull(find((ViewGroup) fragment.contentRoot.getParent(), ViewHighLight.class));
        // The screen is written to an image under target, so the magnifier can be looked at by
        // eye; the next line checks that drawing it did not finish the activity.
        AppRunner.savePicture(fragment.getActivity(), new File("target/reader-magnifier.png"));
        assertFalse(fragment.getActivity().isFinishing());
    }

    @Test
    public void theDictionaryWithoutItsPluginOffersIt() {
        // The dictionary plugin's folder is deleted before the book opens, so the menu is built
        // without the plugin.
        PluginUtil.deleteDirectory(new File(PluginUtil.getPlugDir("plugin_dict2")));
        BookBrowserFragment fragment = mBook.open();

        WindowReadHighlight menu = select(fragment, 300, 400);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.dict_download_layout).getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dict_download_title_install),
                ((TextView) menu.findViewById(R.id.dict_download_title)).getText().toString());

        // the dictionary button opens the panel holding the offer to install
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The looper clock was moved two seconds before this tap and is moved one second after it,
        // so that delayed work posted by the menu and by the tap runs under the paused looper.
        menu.findViewById(R.id.tex_read_highlight_dict).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A selected dictionary button together with a visible dictionary root shows that the
        // panel opened, even though it only offers the install.
        assertTrue(menu.findViewById(R.id.tex_read_highlight_dict).isSelected());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.dict_root_layout).getVisibility());
    }

    @Test
    public void autoScrollFromTheMenuChangesItsSpeedAndQuits() {
        BookBrowserFragment fragment = mBook.open();
        ReaderViews.menuEntry(fragment, R.string.read_menu_auto_scroll);
        // The panel is looked up by the window id it was shown under; null would mean the menu
        // entry did not open it.
        WindowAutoScroll panel = (WindowAutoScroll) fragment.mControl.getWindow(900000001);
        assertNotNull(panel);

        // The decor view is laid out at 1080 x 1920 so that the slider has a real width, because
        // the touch positions below are fractions of that width.
        ReaderViews.layout(mBook.reader.get().getWindow().getDecorView());
        // the slider is dragged to about a quarter: the speed is 101 less the slider's value
        SeekBar slider = find(panel, SeekBar.class);
        float y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, slider.getWidth() / 4f, y));
        slider.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, slider.getWidth() / 4f, y));
        idle();
        int speed = ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed;
        // The stored speed equals 100 minus the progress: for example, a progress of 24 gives 101
        // - 25 = 76.
        assertEquals(101 - (slider.getProgress() + 1), speed);
        // The tip shows 101 less the speed, which is the progress plus one; with the progress of
        // 24 above, the tip ends in 25.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.tip_scroll_speed) + (101 - speed), toastText());

        // The panel's back text view ends auto-scroll; the tip for quitting and the closed window
        // confirm this.
        find(panel, TextView.class, RuntimeEnvironment.getApplication().getString(R.string.bookshelf_back)).performClick();
        idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.auto_read_quit), toastText());
        assertTrue(!fragment.mControl.isShowing(900000001));
    }

    @Test
    public void autoReadingMovesThePageOnAtThePanelsSpeedUntilATouch() {
        BookBrowserFragment fragment = mBook.open();
        ReaderViews.menuEntry(fragment, R.string.read_menu_auto_scroll);
        WindowAutoScroll panel = (WindowAutoScroll) fragment.mControl.getWindow(900000001);
        ReaderViews.layout(mBook.reader.get().getWindow().getDecorView());
        // the slider to its fastest end, then a touch above the panel closes it
        SeekBar slider = find(panel, SeekBar.class);
        // x = width - 1 is the slider's right-most pixel, which pushes the progress to its maximum
        // and so gives the lowest stored speed value.
        slider.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, slider.getWidth() - 1, slider.getHeight() / 2f));
        slider.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, slider.getWidth() - 1, slider.getHeight() / 2f));
        idle();
        int speed = ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed;
        int page = fragment.layoutCore.getPageIndexCur();
        // while the panel is open the page stays
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Ten seconds pass on the clock while the panel stays open, and the page index must not
        // have moved.
        assertEquals(page, fragment.layoutCore.getPageIndexCur());
        panel.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 540, 10));
        idle();
        assertTrue(!fragment.mControl.isShowing(900000001));

        // each page shows for speed x 200 ms
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(speed * 200L * 3));
        // With speed s, 3 x s x 200 ms passes, which is exactly three page periods; for s = 5 that
        // is 3000 ms, and the index rises by 3.
        assertEquals(page + 3, fragment.layoutCore.getPageIndexCur());

        // a touch on the page ends auto reading
        fragment.contentRoot.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 540, 900));
        fragment.contentRoot.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 540, 900));
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // After the touch, a further ten seconds bring no new page, and the auto-scroll flag is
        // cleared.
        assertEquals(page + 3, fragment.layoutCore.getPageIndexCur());
        assertTrue(!fragment.layoutCore.mIsAutoScrolling);
    }
}
