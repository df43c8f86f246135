package note.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.server.AppServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The note sync against the server stand-in: a note backed up when its book closes is lost on the
 * device and comes back, remark and all, through the restore the reader runs when the book opens;
 * the restore adds no second bookmark where the device has one.
 */
@RunWith(RobolectricTestRunner.class)
public class NoteSyncRoundTripTest {

    @BeforeClass
    public static void startServer() throws Exception {
        AppServer.start();
    }

    @After
    public void close() {
        DBAdapter.getInstance().close();
    }

    @Test
    public void aBackedUpNoteComesBackThroughTheRestore() throws Exception {
        DBAdapter.getInstance().open(RuntimeEnvironment.getApplication());
        NoteRows.signIn("sync_reader");
        long localId = DBAdapter.getInstance().insertBook(NoteRows.book(8402));
        BookHighLight h = NoteRows.highLight(8402, "s1", "e1", "quote", "my note");
        DBAdapter.getInstance().insertHighLight(h);

        // The book closes: its notes are backed up.
        BookMarkSyncManager.getInstance().sync((int) localId, "device");
        // The note is lost here, then the book opens again: its record is fetched and merged.
        DBAdapter.getInstance().deleteHighLight(h.unique);
        Object done = null;
        for (int i = 0; i < 100 && DBAdapter.getInstance().queryHighLightsList(8402).isEmpty(); i++) {
            done = NoteRows.syncOnce((int) localId);
        }

        ArrayList<BookHighLight> restored = DBAdapter.getInstance().queryHighLightsList(8402);
        assertEquals(1, restored.size());
        assertEquals("my note", restored.get(0).remark);
        assertEquals("quote", restored.get(0).summary);
        assertTrue(done instanceof ArrayList);
    }

    @Test
    public void aRestoreLeavesOneBookmarkAPosition() throws Exception {
        DBAdapter.getInstance().open(RuntimeEnvironment.getApplication());
        NoteRows.signIn("marks_reader");
        long localId = DBAdapter.getInstance().insertBook(NoteRows.book(8406));
        for (String position : new String[]{"m1", "m2"}) {
            BookMark mark = new BookMark();
            mark.mBookID = 8406;
            mark.mPositon = position;
            DBAdapter.getInstance().insertBookMark(mark);
        }

        // Closed and opened again, and again: the restores find the cloud holding both marks.
        BookMarkSyncManager.getInstance().sync((int) localId, "device");
        Object done = null;
        for (int i = 0; i < 100 && !(done instanceof ArrayList); i++) {
            done = NoteRows.syncOnce((int) localId);
        }
        assertTrue(done instanceof ArrayList);
        // m2 is lost on the device; the next open brings it back.
        DBAdapter.getInstance().deleteBookMark("m2");
        NoteRows.syncOnce((int) localId);
        NoteRows.syncOnce((int) localId);

        List<String> positions = new ArrayList<>();
        for (BookMark mark : DBAdapter.getInstance().queryBookMarksA(8406)) {
            positions.add(mark.mPositon);
        }
        Collections.sort(positions);
        assertEquals("[m1, m2]", positions.toString());
    }
}
