/*
 * Opens a txt book through the TxtBook rule and drives the selection menu that select opens at a
 * screen point. Underline stores a highlight that is not a note. Copy fills the clipboard and
 * stores nothing. A note written in the editor is stored, then removed again by an
 * ActionManager.ACTION_DEL_IDEA ordered broadcast. The last test starts the app through AppRunner,
 * opens the book from the shelf, and compares the mean brightness of screenshots after each
 * selection action.
 */
package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.torbedor.iReader.read.ui.ReaderViews.idle;
import static com.torbedor.iReader.read.ui.ReaderViews.writeNote;
import static com.torbedor.iReader.read.ui.ReaderViews.select;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.ui.widget.BookShelfItemView;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.HighLine.ViewHighLight;
import com.torbedor.iReader.server.AppServer;
import com.torbedor.iReader.ui.window.WindowReadHighlight;
import com.torbedor.read.iReader.plugin.R;
import com.vellelor.iReader.AppRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * The selection menu's underline, copy and note, with a txt book open as in ReaderToolsTest; the
 * note, written in the bookstore plugin's editor, is then removed by the "action_delete_idea"
 * broadcast that the web pages send. A new user's selections, the book opened from the shelf that
 * the launcher ends on, each leave the page as bright as before.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderHighlightMenuTest {

    @Rule
    public final ReaderViews.TxtBook mBook = new ReaderViews.TxtBook(3);

    @Test
    public void underlineStoresALineTypeNote() {
        BookBrowserFragment fragment = mBook.open();
        int bookId = fragment.mBook.getBookItem().mBookID;

        WindowReadHighlight menu = select(fragment, 300, 400);
        menu.findViewById(R.id.tex_read_highlight_line).performClick();
        idle();
        List<BookHighLight> lines = DBAdapter.getInstance().queryHighLightsList(bookId);
        assertEquals(1, lines.size());
        // An underline is stored with notesType 0, and isNote() is false for it.
        assertEquals(0, lines.get(0).notesType);
        assertFalse(lines.get(0).isNote());
    }

    @Test
    public void copyPutsTheSelectedTextOnTheClipboard() {
        BookBrowserFragment fragment = mBook.open();

        WindowReadHighlight menu = select(fragment, 300, 400);
        String selected = fragment.getHighLightText();
        assertFalse(TextUtils.isEmpty(selected));
        menu.findViewById(R.id.tex_read_highlight_copy).performClick();
        idle();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(selected, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying leaves the book without any stored highlight.
        assertEquals(0, DBAdapter.getInstance().queryHighLightsList(fragment.mBook.getBookItem().mBookID).size());
    }

    @Test
    public void aNoteIsStoredAndTheDeleteIdeaBroadcastRemovesIt() throws Exception {
        BookBrowserFragment fragment = mBook.open();
        int bookId = fragment.mBook.getBookItem().mBookID;

        WindowReadHighlight menu = select(fragment, 300, 400);
        menu.findViewById(R.id.tex_read_highlight_note).performClick();
        idle();
        writeNote(fragment, "一条笔记");
        List<BookHighLight> notes = DBAdapter.getInstance().queryHighLightsList(bookId);
        assertEquals(1, notes.size());
        BookHighLight note = notes.get(0);
        assertEquals("一条笔记", note.remark);
        assertTrue(note.isNote());

        // a web page deleted the idea: the open reader takes the broadcast and drops the note
        Intent deleted = new Intent(ActionManager.ACTION_DEL_IDEA);
        // The broadcast identifies the note by its book id and its unique value under the
        // "uniquechek" key.
        deleted.putExtra("type", true);
        deleted.putExtra("bookid", bookId);
        deleted.putExtra("uniquechek", note.unique);
        // sendOrderedBroadcast must report that the broadcast was sent before the reader is
        // expected to act on it.
        assertTrue(ActionManager.sendOrderedBroadcast(deleted));
        idle();
        assertEquals(0, DBAdapter.getInstance().queryHighLightsList(bookId).size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachSelectionLeavesThePageAsBrightAsBefore() throws Exception {
        // The app server is started and the book inserted into the database, so the shelf that
        // AppRunner shows lists it.
        AppServer.start();
        BookItem item = new BookItem(mBook.file.getPath());
        item.mName = "book";
        item.mType = 1;
        DBAdapter.getInstance().insertBook(item);
        AppRunner runner = new AppRunner();
        Activity shelf = runner.start(Duration.ofSeconds(5));
        ReaderViews.layout(shelf.getWindow().getDecorView());
        idle();
        // Only the shelf cell whose item path equals the test book's file is tapped.
        for (BookShelfItemView cell : ReaderViews.findAll(shelf.getWindow().getDecorView(), BookShelfItemView.class)) {
            if (cell.item != null && mBook.file.getPath().equals(cell.item.filePath)) {
                // past the shelf's quick-tap guard (500 ms on the wall clock)
                Thread.sleep(600);
                cell.performClick();
            }
        }
        // follow waits up to a second for the launch the tap started. The resulting screen's
        // controller goes into mBook.reader, so the fragment comes from the reader that was
        // actually opened.
        runner.follow(Duration.ofSeconds(1));
        Activity reader = runner.current();
        mBook.reader = (ActivityController<Activity_BookBrowser_TXT>) runner.screen(reader);
        BookBrowserFragment fragment = mBook.reader.get().bookFragment;
        ReaderViews.layout(reader.getWindow().getDecorView());
        // the first-read guide closes with Back
        ReaderViews.back(reader);
        // Baseline brightness of the open page after the guide is gone; every later step must stay
        // within 5 of it on the 0 to 255 scale.
        double page = brightness(reader, "opened");

        // highlighted, underlined, copied, then one cancelled by a tap beside it; the first menu
        // shows the first-use guide over the page
        select(fragment, 100, 150).findViewById(R.id.tex_read_highlight_line_clear).performClick();
        idle();
        assertEquals(page, brightness(reader, "highlighted"), 5);
        select(fragment, 100, 250).findViewById(R.id.tex_read_highlight_line).performClick();
        idle();
        assertEquals(page, brightness(reader, "underlined"), 5);
        select(fragment, 100, 350).findViewById(R.id.tex_read_highlight_copy).performClick();
        idle();
        assertEquals(page, brightness(reader, "copied"), 5);
        select(fragment, 100, 200);
        ViewHighLight selection = ReaderViews.find((ViewGroup) fragment.contentRoot.getParent(), ViewHighLight.class);
        // A down and an up at (200, 300) on the selection view; afterwards the menu window must be
        // closed and the view removed.
        selection.dispatchTouchEvent(ReaderViews.touch(MotionEvent.ACTION_DOWN, 200, 300));
        selection.dispatchTouchEvent(ReaderViews.touch(MotionEvent.ACTION_UP, 200, 300));
        idle();
        assertFalse(fragment.mControl.isShowing(900000003));
        assertNull(ReaderViews.find((ViewGroup) fragment.contentRoot.getParent(), ViewHighLight.class));
        assertEquals(page, brightness(reader, "cancelled"), 5);
    }

    /** The mean brightness (0 black, 255 white) of a picture of the reader's window. */
    private static double brightness(Activity reader, String step) throws Exception {
        // The screenshot is saved as a PNG under target, named by step, and decoded back into a
        // bitmap.
        File png = AppRunner.savePicture(reader, new File("target/reader-selection-" + step + ".png"));
        Bitmap picture = BitmapFactory.decodeFile(png.getPath());
        long sum = 0;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                int c = picture.getPixel(x, y);
                // Each pixel adds the integer mean of its three channels, so a pure red (255, 0,
                // 0) pixel adds 85.
                sum += (Color.red(c) + Color.green(c) + Color.blue(c)) / 3;
            }
        }
        // Dividing by the pixel count gives the mean, so an all-white picture scores 255 and an
        // all-black one 0.
        return (double) sum / (picture.getWidth() * picture.getHeight());
    }
}
