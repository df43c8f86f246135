package com.torbedor.iReader.read.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torbedor.iReader.read.ui.ReaderViews.select;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.ui.window.WindowReadHighlight;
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
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The selection menu's underline, copy and note, with a txt book open as in ReaderToolsTest; the
 * note is then removed by the "action_delete_idea" broadcast that the web pages send.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReaderHighlightMenuTest {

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

    /** The database outlives the test: the book's lines and notes go with it. */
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
    }

    /** Opens the book and closes the first-read guide with Back. */
    private BookBrowserFragment open() {
        mReader = ReaderViews.open(ReaderViews.intentFor(mBook.getPath()), true);
        return mReader.get().bookFragment;
    }

    @Test
    public void underlineStoresALineTypeNote() {
        BookBrowserFragment fragment = open();
        int bookId = fragment.mBook.getBookItem().mBookID;

        WindowReadHighlight menu = select(fragment, 300, 400);
        menu.findViewById(R.id.tex_read_highlight_line).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<BookHighLight> lines = DBAdapter.getInstance().queryHighLightsList(bookId);
        assertEquals(1, lines.size());
        assertEquals(0, lines.get(0).notesType);
        assertFalse(lines.get(0).isNote());
    }

    @Test
    public void copyPutsTheSelectedTextOnTheClipboard() {
        BookBrowserFragment fragment = open();

        WindowReadHighlight menu = select(fragment, 300, 400);
        String selected = fragment.getHighLightText();
        assertFalse(TextUtils.isEmpty(selected));
        menu.findViewById(R.id.tex_read_highlight_copy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(selected, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(0, DBAdapter.getInstance().queryHighLightsList(fragment.mBook.getBookItem().mBookID).size());
    }

    @Test
    public void aNoteIsStoredAndTheDeleteIdeaBroadcastRemovesIt() {
        BookBrowserFragment fragment = open();
        int bookId = fragment.mBook.getBookItem().mBookID;

        WindowReadHighlight menu = select(fragment, 300, 400);
        menu.findViewById(R.id.tex_read_highlight_note).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the note editor (a plugin) returns what was written
        Intent result = new Intent();
        result.putExtra("publisherContent", "一条笔记");
        fragment.onActivityResult(8466, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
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
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, DBAdapter.getInstance().queryHighLightsList(bookId).size());
    }
}
