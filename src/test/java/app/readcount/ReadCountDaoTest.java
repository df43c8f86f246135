/*
 * Checks the read-count DAO against the app database under Robolectric. Opening DBAdapter and
 * building the DAO must leave a readcount table; rows are then inserted, updated in place, listed
 * per book, grouped into book ids and deleted by book. The test opens the shared DBAdapter
 * singleton itself, and close() shuts it after every test.
 */
package app.readcount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.statistic.bean.ReadCountInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReadCountDaoTest {

    /**
     * Runs after each test, including a failing one, so the singleton is never left open when the
     * next test opens it.
     */
    @After
    public void close() {
        DBAdapter.getInstance().close();
    }

    private static ReadCountInfo info(int bookId, int chapId, String data) {
        ReadCountInfo info = new ReadCountInfo();
        // Type 1 and this user name match the key parts every query below passes. Every row built
        // here is therefore found by those queries, apostrophe included.
        info.mType = 1;
        info.mUserName = "o'neil";
        info.mBookId = bookId;
        info.mChapId = chapId;
        info.mData = data;
        return info;
    }

    @Test
    public void theDaoMakesItsTableAndKeepsOneRowPerChapter() {
        DBAdapter.getInstance().open(RuntimeEnvironment.getApplication());
        ReadCountDao dao = new ReadCountDao();
        assertTrue(DBAdapter.getInstance().isTBExist("readcount"));

        long id = dao.insertInfo(info(12, 3, "AAE="));
        assertTrue(id > 0);
        ReadCountInfo stored = dao.queryInfo(1, 12, "o'neil", 3);
        assertEquals("AAE=", stored.mData);

        // an info with its row id updates that row instead of adding one
        stored.mData = "AAM=";
        // The stored info carries its row id, so insertInfo updates that row and returns -1
        // instead of a new id.
        assertEquals(-1, dao.insertInfo(stored));
        assertEquals("AAM=", dao.queryInfo(1, 12, "o'neil", 3).mData);
        dao.insertInfo(info(12, 4, "AAQ="));
        dao.insertInfo(info(13, 1, "AAU="));
        // Book 12 now holds chapters 3 and 4. The chapter of book 13 is left out of this list,
        // which gives 2.
        assertEquals(2, dao.queryInfoList(1, 12, "o'neil").size());

        Set<Integer> books = dao.queryBookIds(1, "o'neil");
        assertEquals(2, books.size());
        // deleteByBook returns the number of rows it removed, two for book 12. A later list query
        // gives null, not an empty list.
        assertEquals(2, dao.deleteByBook(1, 12, "o'neil"));
        assertNull(dao.queryInfoList(1, 12, "o'neil"));
    }
}
