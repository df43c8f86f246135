package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.torbedor.iReader.read.ui.ReaderViews.idle;
import static com.torbedor.iReader.read.ui.ReaderViews.writeNote;
import static com.torbedor.iReader.read.ui.ReaderViews.select;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.ui.window.WindowReadHighlight;
import com.torbedor.read.iReader.plugin.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * The selection menu's underline, copy and note, with a txt book open as in ReaderToolsTest; the
 * note, written in the bookstore plugin's editor, is then removed by the "action_delete_idea"
 * broadcast that the web pages send.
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
        deleted.putExtra("type", true);
        deleted.putExtra("bookid", bookId);
        deleted.putExtra("uniquechek", note.unique);
        assertTrue(ActionManager.sendOrderedBroadcast(deleted));
        idle();
        assertEquals(0, DBAdapter.getInstance().queryHighLightsList(bookId).size());
    }
}
