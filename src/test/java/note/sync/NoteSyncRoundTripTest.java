package note.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.server.AppServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * The note sync against the server stand-in: a note backed up when its book closes is lost on the
 * device and comes back, remark and all, through the restore the reader runs when the book opens.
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
        Account.getInstance().loadAccount(RuntimeEnvironment.getApplication());
        Account.getInstance().saveUserInfo("sync_reader", "", "", "", true, "", "token", null);

        BookItem book = new BookItem("/sdcard/books/8402.epub");
        book.mName = "Book";
        book.mBookID = 8402;
        long localId = DBAdapter.getInstance().insertBook(book);

        BookHighLight h = new BookHighLight();
        h.bookId = 8402;
        h.positionS = "s1";
        h.positionE = "e1";
        h.summary = "quote";
        h.remark = "my note";
        h.style = 1700000000000L;
        DBAdapter.getInstance().insertHighLight(h);

        // The book closes: its notes are backed up.
        BookMarkSyncManager.getInstance().sync((int) localId, "device");
        final ArrayList<Object> done = new ArrayList<>();
        BookMarkListCallback callback = new BookMarkListCallback() {
            @Override
            public void onLoaded(ArrayList markList) {
                done.add(markList);
            }

            @Override
            public void onFailed(int code) {
                done.add(code);
            }
        };
        // The note is lost here, then the book opens again: its record is fetched and merged.
        DBAdapter.getInstance().deleteHighLight(h.unique);
        for (int i = 0; i < 100 && DBAdapter.getInstance().queryHighLightsList(8402).isEmpty(); i++) {
            done.clear();
            BookMarkSyncManager.getInstance().sync(null, (int) localId, callback);
            for (int j = 0; j < 40 && done.isEmpty(); j++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idleFor(25, TimeUnit.MILLISECONDS);
            }
        }

        ArrayList<BookHighLight> restored = DBAdapter.getInstance().queryHighLightsList(8402);
        assertEquals(1, restored.size());
        assertEquals("my note", restored.get(0).remark);
        assertEquals("quote", restored.get(0).summary);
        assertTrue(done.get(0) instanceof ArrayList);
    }
}
