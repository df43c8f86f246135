package note.sync;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.idea.db.IdeaDBAdapter;
import com.torbedor.iReader.read.Book.BookItem;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** What the tests of notes share: their databases, a book and its lines, a signed-in reader, one sync. */
public final class NoteRows {
    private NoteRows() {
    }

    /** Opens the book and idea databases before each test and closes them after. */
    public static ExternalResource databases() {
        return new ExternalResource() {
            @Override
            protected void before() {
                DBAdapter.getInstance().open(RuntimeEnvironment.getApplication());
                IdeaDBAdapter.getInstance().open(RuntimeEnvironment.getApplication());
            }

            @Override
            protected void after() {
                DBAdapter.getInstance().close();
                IdeaDBAdapter.getInstance().close();
            }
        };
    }

    /** A book of the server id, not yet stored. */
    public static BookItem book(int bookId) {
        BookItem book = new BookItem("/sdcard/books/" + bookId + ".epub");
        book.mName = "Book";
        book.mBookID = bookId;
        return book;
    }

    /** A line of the book, not yet stored, marked at a fixed time. */
    public static BookHighLight highLight(int bookId, String start, String end, String summary, String remark) {
        BookHighLight h = new BookHighLight();
        h.bookId = bookId;
        h.positionS = start;
        h.positionE = end;
        h.summary = summary;
        h.remark = remark;
        h.style = 1700000000000L;
        return h;
    }

    /** The reader signed in (as after a login), so that the sync runs. */
    public static void signIn(String user) {
        Account.getInstance().loadAccount(RuntimeEnvironment.getApplication());
        Account.getInstance().saveUserInfo(user, "", "", "", true, "", "token", null);
    }

    /** One restore of the book's notes from the cloud, as when it opens: the list loaded, the failure code, or null. */
    public static Object syncOnce(int localId) throws InterruptedException {
        final ArrayList<Object> done = new ArrayList<>();
        BookMarkSyncManager.getInstance().sync(null, localId, new BookMarkListCallback() {
            @Override
            public void onLoaded(ArrayList markList) {
                done.add(markList);
            }

            @Override
            public void onFailed(int code) {
                done.add(code);
            }
        });
        for (int j = 0; j < 40 && done.isEmpty(); j++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(25, TimeUnit.MILLISECONDS);
        }
        return done.isEmpty() ? null : done.get(0);
    }
}
