package com.torbedor.iReader.idea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.idea.db.ParagraphIdeaDAO;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import note.sync.NoteRows;

/**
 * The ideas of a book as the reader keeps them: an idea written on a paragraph is stored (the
 * highlight and its paragraph anchor, as the book does), shows on its paragraph when the book opens
 * again, and is gone once deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IdeaManagerTest {

    @Rule
    public final ExternalResource mDatabases = NoteRows.databases();

    @Test
    public void anIdeaStoredOnAParagraphShowsWhenTheBookOpens() {
        BookItem book = NoteRows.book(8405);
        book.mID = (int) DBAdapter.getInstance().insertBook(book);

        BookHighLight h = NoteRows.highLight(book.mBookID, "s1", "e1", "the passage", "an idea");
        h.notesType = 1;
        h.id = DBAdapter.getInstance().insertHighLight(h);
        ParagraphIdeaBean anchor = new ParagraphIdeaBean();
        anchor.bookId = h.bookId;
        anchor.chapterId = 3;
        anchor.paragraphId = 7;
        anchor.notesId = h.id;
        ParagraphIdeaDAO.getInstance().insert(anchor);

        IdeaManager ideas = new IdeaManager(book);
        assertTrue(ideas.isExistsParagraphIdea(3, 7));
        assertFalse(ideas.isExistsParagraphIdea(3, 8));
        assertEquals("an idea", ideas.getParagraphMergeRemark(3, 7.0));
        assertEquals(1, ideas.getParagraphIdeaType(3, 7.0));
        assertEquals("an idea", ideas.getNote(h.id).remark);
        // An idea with its anchor is not an old-kind note.
        assertNull(ideas.getOldNote(h.id));

        ideas.deleteNote(ideas.getNote(h.id));
        assertFalse(ideas.isExistsParagraphIdea(3, 7));
        assertNull(ideas.getParagraphMergeRemark(3, 7.0));
    }
}
