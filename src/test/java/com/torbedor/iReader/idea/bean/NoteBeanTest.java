/*
 * Checks NoteBean's list helpers and the PercentIdeaDAO queries under Robolectric. The first test
 * sorts notes so chapter 1's notes come before chapter 2's, ordered by position within a chapter.
 * addTitle then puts a title row before each chapter's notes, getItemCount counts only the note
 * rows, and remove takes rows out by index. The second test opens the idea database, inserts three
 * percent ideas, queries them by chapter range and by book, and closes the adapter in finally.
 */
package com.torbedor.iReader.idea.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torbedor.iReader.idea.db.IdeaDBAdapter;
import com.torbedor.iReader.idea.db.PercentIdeaDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The lists of a book's notes: chapter titles, counts and removal; and the chapter range of the
 * percent ideas.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoteBeanTest {

    /**
     * Builds a note in book 1 whose chapterName comes from its chapter index, so the title rows
     * that addTitle makes can be checked by that name.
     */
    private static NoteBean note(long id, int chapter, float percent, String remark) {
        NoteBean n = new NoteBean();
        n.id = id;
        n.bookId = 1;
        n.startChapterIndex = chapter;
        n.startPercentInChapter = percent;
        n.chapterName = "chapter " + chapter;
        n.remark = remark;
        return n;
    }

    @Test
    public void notesSortByPlaceAndGetATitlePerChapterThatGoesWithItsLastNote() {
        List<NoteBean> notes = new ArrayList<>();
        notes.add(note(3, 2, 0.1f, null));
        notes.add(note(1, 1, 0.7f, "remark"));
        notes.add(note(2, 1, 0.2f, null));
        Collections.sort(notes);

        List<NoteBean> rows = NoteBean.addTitle(notes);
        // Two chapters give two title rows plus three notes, so 5 rows with titles at index 0 and
        // 3; getItemCount skips the titles and gives 3.
        assertEquals(5, rows.size());
        assertTrue(rows.get(0).isTitle());
        assertEquals("chapter 1", rows.get(0).chapterName);
        assertEquals(2, rows.get(1).id);
        assertEquals(1, rows.get(2).id);
        assertTrue(rows.get(2).isNote());
        assertTrue(rows.get(3).isTitle());
        assertEquals(3, NoteBean.getItemCount(rows));

        // Index 4 is the only note of chapter 2, so removing it also drops that chapter's title: 5
        // rows become 3. Removing index 1 then leaves 2 rows, and the title stays because chapter
        // 1 still has a note.
        NoteBean.remove(rows, 4);
        assertEquals(3, rows.size());
        assertEquals(2, NoteBean.getItemCount(rows));
        NoteBean.remove(rows, 1);
        assertEquals(2, rows.size());
        assertTrue(rows.get(0).isTitle());
    }

    @Test
    public void percentIdeasOfAChapterRangeAreThoseStartingInIt() {
        IdeaDBAdapter.getInstance().open(RuntimeEnvironment.getApplication());
        try {
            float[] starts = {0.1f, 0.3f, 0.6f};
            for (int i = 0; i < starts.length; i++) {
                PercentIdeaBean idea = new PercentIdeaBean();
                idea.bookId = 9;
                idea.chapterIndex = 4;
                idea.unique = "u" + i;
                idea.startPercentInChapter = starts[i];
                PercentIdeaDAO.getInstance().insert(idea);
            }
            // Of the starts 0.1, 0.3 and 0.6, exactly two fall in the range as the query bounds
            // it, and u1 (0.3) is the first returned.
            List<PercentIdeaBean> found = PercentIdeaDAO.getInstance().queryList(9, 4, 0.1, 0.6);
            assertEquals(2, found.size());
            assertEquals("u1", found.get(0).unique);
            assertTrue(PercentIdeaDAO.getInstance().queryExist("u2"));
            PercentIdeaDAO.getInstance().delete(found.get(0));
            // queryByBookId ignores chapter and range, so after one delete 2 of the 3 ideas are
            // left for book 9.
            assertEquals(2, PercentIdeaDAO.getInstance().queryByBookId(9).size());
        } finally {
            // Closing in finally means a failed assertion doesn't leave the shared singleton
            // adapter open for the next test.
            IdeaDBAdapter.getInstance().close();
        }
    }
}
