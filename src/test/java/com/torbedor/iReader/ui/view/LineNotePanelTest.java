/*
 * Writes a one-chapter UTF-8 text book, stores one highlight for it in the database, and drives
 * the notes panel through listing and a confirmed delete. The panel is fed the book's notes, and
 * its adapter holds a chapter row ahead of the note. The test then fires the delete confirmation
 * for that note row. Last, it checks that the database, the adapter and the empty view all agree.
 */
package com.torbedor.iReader.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.read.Book.BookManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The reader's notes panel lists the highlights of the open book under their chapter, and a
 * confirmed delete removes the highlight from the book and the list, which then shows its empty
 * page.
 */
@RunWith(RobolectricTestRunner.class)
public class LineNotePanelTest {

    @Test
    public void listsTheBooksHighlightsAndDeletesOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // insertHighLight and queryHighLightsList below both go through this singleton, so it is
        // opened before either is called.
        DBAdapter.getInstance().open(app);
        File file = new File(app.getFilesDir(), "notes.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("第1章\n这是正文。\n".getBytes(StandardCharsets.UTF_8));
        out.close();
        BookManager book = BookManager.create(file.getPath());
        book.setLayoutCore(new LayoutCore(new FrameLayout(app)));

        BookHighLight line = new BookHighLight();
        // The highlight carries this book's id, which is how getAllNotes and the later
        // queryHighLightsList(line.bookId) find it.
        line.bookId = book.getBookItem().mBookID;
        line.positionS = "0:4";
        line.positionE = "0:8";
        line.summary = "这是正文";
        line.chapterName = "第1章";
        line.startChapterIndex = 1;
        // insertHighLight returns the new row's id; it is kept on the highlight so indexOfNote can
        // locate the note in the adapter later.
        line.id = DBAdapter.getInstance().insertHighLight(line);

        BookNoteView panel = new BookNoteView(app, book, null);
        panel.setNotes(book.getAllNotes());
        // NoteBean.getItemCount counts note rows only, giving 1, while the adapter also counts the
        // chapter row, giving 2.
        assertEquals(1, NoteBean.getItemCount(panel.adapter.getData()));
        assertEquals(2, panel.adapter.getItemCount());
        int pos = panel.indexOfNote(line.id, panel.adapter.getData());
        // Position 1, because the chapter row sits at 0 and the note follows it.
        assertEquals(1, pos);

        // The confirmation is built for the note row and its adapter position, and event code 11
        // with null data is what carries out the delete here.
        new NoteDeleteConfirm(panel, panel.adapter.getData().get(pos), pos).onEvent(11, null);
        assertTrue(DBAdapter.getInstance().queryHighLightsList(line.bookId).isEmpty());
        // Removing the chapter's only note leaves the adapter with no rows at all, the chapter row
        // included, so the empty view is shown.
        assertEquals(0, panel.adapter.getItemCount());
        assertEquals(View.VISIBLE, panel.emptyView.getVisibility());
    }
}
