/*
 * Stores a book's reading position and one each of a highlight, a bookmark and a percent idea
 * under book id 7301, builds that book's backup record with BackupRecord.build, and loads the
 * record into a BookNoteMerger. The test then checks that each stored field comes back in the
 * merger's noteData and that the delete list given to build comes out as the record's delList.
 */
package note.sync;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.idea.db.PercentIdeaDAO;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The note backup: the record the sync sends for a book is what the restore merge reads back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoteBackupRecordTest {

    /**
     * Opens the book and idea databases before each test and closes them after, so the inserts
     * below have open databases to write to.
     */
    @Rule
    public final ExternalResource mDatabases = NoteRows.databases();

    @Test
    public void aBooksBackupRecordIsReadBackByTheRestoreMerge() throws Exception {
        // Every row below carries the same id, 7301, so the record built for this book gathers all
        // of them.
        BookItem book = NoteRows.book(7301);
        book.mReadPosition = "p100";
        book.mReadPercent = 0.4f;
        DBAdapter.getInstance().insertBook(book);

        BookHighLight h = NoteRows.highLight(7301, "s1", "e1", "quote", "my note");
        h.unique = "7301_s1_e1";
        h.startChapterIndex = 3;
        DBAdapter.getInstance().insertHighLight(h);

        BookMark mark = new BookMark();
        mark.mBookID = 7301;
        mark.mPositon = "m1";
        mark.mSummary = "marked";
        DBAdapter.getInstance().insertBookMark(mark);

        PercentIdeaBean idea = new PercentIdeaBean();
        idea.bookId = 7301;
        idea.unique = "idea-1";
        idea.remark = "an idea";
        idea.chapterIndex = 2;
        idea.startPercentInChapter = 0.5f;
        PercentIdeaDAO.getInstance().insert(idea);

        // The string id passed here is what noteData.bookId reads back as, and the one-entry list
        // "7301_old" becomes delList's first element.
        JSONObject record = BackupRecord.build(book, "7301",
                new ArrayList<>(Collections.singletonList("7301_old")), "device");
        BookNoteMerger merger = new BookNoteMerger();
        merger.loadLocal(record, false);

        assertEquals("7301", merger.noteData.bookId);
        assertEquals("p100", merger.noteData.readPosition);
        assertEquals(1, merger.noteData.highLights.size());
        assertEquals("my note", merger.noteData.highLights.get(0).remark);
        assertEquals("7301_s1_e1", merger.noteData.highLights.get(0).unique);
        assertEquals(3, merger.noteData.highLights.get(0).startChapterIndex);
        assertEquals(1, merger.noteData.bookMarks.size());
        assertEquals("m1", merger.noteData.bookMarks.get(0).mPositon);
        assertEquals(1, merger.noteData.ideas.size());
        assertEquals(2, merger.noteData.ideas.get(0).chapterIndex);
        assertEquals("an idea", merger.noteData.ideas.get(0).remark);
        assertEquals("7301_old", record.getJSONArray("delList").getString(0));
    }
}
