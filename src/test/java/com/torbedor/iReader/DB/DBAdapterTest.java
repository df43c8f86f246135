/*
 * Exercises DBAdapter against the SQLite database it creates under Robolectric. Before each test
 * the shared instance is opened on the application context, and after each test it is closed. The
 * tests check the schema, books and their shelf order, folders, bookmarks, highlights and history.
 * Raw SQL through compileStatement, rawQuery and execSQL writes and reads the tables directly,
 * next to the adapter's own query methods, so both paths must agree on the column layout.
 */
package com.torbedor.iReader.DB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.online.HistoryEntry;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * The plain framework Application is used, so only what each test sets up runs before it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBAdapterTest {
    private DBAdapter db;

    @Before
    public void open() {
        // getInstance hands back the same adapter object each time, so open must run before any
        // query in every test.
        db = DBAdapter.getInstance();
        db.open(RuntimeEnvironment.getApplication());
    }

    @After
    public void close() {
        // Closing after each test means the next open starts from a fresh connection rather than
        // one left by an earlier test.
        db.close();
    }

    /**
     * The name is the text after the last '/': "/books/a.txt" gives "a.txt", and a path with no
     * '/' gives lastIndexOf -1 + 1 = 0, so the whole path. Percent and read time are fixed so that
     * later assertions can compare them exactly.
     */
    private static BookItem book(String path, int bookId) {
        BookItem book = new BookItem();
        book.mFile = path;
        book.mName = path.substring(path.lastIndexOf('/') + 1);
        book.mType = 1;
        book.mBookID = bookId;
        book.mReadPercent = 0.25f;
        book.mReadTime = 1700000000000L;
        return book;
    }

    @Test
    public void theFirstOpenMakesTheTablesTheShelfQueriesRead() {
        // All six tables must exist right after the first open, before anything is written.
        for (String table : new String[]{"booklist", "shelfitem", "bookmark", "highlight", "history", "extra"}) {
            assertTrue(table, db.tableIsExist(table));
        }
        // the restore writes whole rows by position: 38 booklist and 12 shelfitem columns
        SQLiteStatement books = db.compileStatement("insert into booklist values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);");
        // Position 2 takes the path, 3 the name and 18 the book id, as the later read of column
        // "bookid" returning 42 shows. Every unbound position stays NULL, and executeInsert
        // returns the new row id.
        books.bindString(2, "/sdcard/iReader/books/a.txt");
        books.bindString(3, "a");
        books.bindLong(18, 42);
        long id = books.executeInsert();
        SQLiteStatement shelf = db.compileStatement("insert into shelfitem values (?,?,?,?,?,?,?,?,?,?,?,?);");
        // The book's row id goes in position 1, which the join x.shelfItemId=y.id then matches.
        // Type 1 and order 1000001 pass the query's filters on type 3, type 4 and order 100000000.
        shelf.bindLong(1, id);
        shelf.bindLong(2, 1);
        shelf.bindLong(3, 1000001);
        shelf.bindLong(4, -1);
        shelf.executeInsert();
        // Both joins are left joins, so the book row comes back even though extra holds no row for
        // book id 42; the extra columns are then null.
        Cursor c = db.rawQuery("select x.*,y.*,z.author as extra_author, z.translatorJson, z.player from shelfitem x  left join booklist y "
                + " on x.shelfItemId=y.id left join extra z  on y.bookid= z.bookid where shelfItemType <> 3 and shelfItemType <> 4"
                + " and shelfItemOrder <> 100000000 order by shelfItemOrder", null);
        assertTrue(c.moveToFirst());
        assertEquals(42, c.getInt(c.getColumnIndex("bookid")));
        assertEquals("a", c.getString(c.getColumnIndex("name")));
        c.close();
        // The long overload of queryBook looks the book up by the row id that executeInsert
        // returned.
        assertEquals("a", db.queryBook(id).mName);
    }

    @Test
    public void booksGoFirstOnTheShelfAndAreFoundByPathAndId() {
        // insertBook returns the new booklist row id. Both books must land before
        // SHELF_ORDER_START in the shelf order.
        long first = db.insertBook(book("/books/a.txt", 7));
        long second = db.insertBook(book("/books/b.txt", 8));
        assertTrue(db.queryFirstOrder() < DBAdapter.SHELF_ORDER_START);
        assertEquals(2, db.queryALLBookCount());

        BookItem a = db.queryBook("/books/a.txt");
        assertEquals(first, a.mID);
        assertEquals(0.25f, a.mReadPercent, 0.0001f);
        assertEquals(1700000000000L, a.mReadTime);
        assertEquals("/books/b.txt", db.queryBookID(8).mFile);
        // The result is null here because the only row with book id 8 is the one at the path
        // passed in.
        assertNull(db.queryBookIDWithoutPath(8, "/books/b.txt"));

        // the book read last moves before the other
        db.pushBookToFirstOrder(first);
        // After the push, ordering by shelfItemOrder puts the first book's row ahead of the one
        // inserted after it.
        Cursor c = db.rawQuery("select shelfItemId from shelfitem order by shelfItemOrder", null);
        assertTrue(c.moveToFirst());
        assertEquals(first, c.getLong(0));
        c.close();

        a.mReadPosition = "chap5";
        // For a path already stored, insertUpdateBook updates the row and returns 1. For the new
        // path "/books/c.txt" it inserts and returns 0, which brings the count to three ids.
        assertEquals(1, db.insertUpdateBook(a));
        assertEquals("chap5", db.queryBook(first).mReadPosition);
        assertEquals(0, db.insertUpdateBook(book("/books/c.txt", 9)));
        assertEquals(3, db.getBookShelfIds().split(",").length);

        // Deleting by path removes the booklist row, and the count below shows that its shelfitem
        // row goes too.
        db.deleteBook("/books/b.txt");
        assertNull(db.queryBook(second));
        Cursor places = db.rawQuery("select count(*) from shelfitem where shelfItemId=?", new String[]{String.valueOf(second)});
        places.moveToFirst();
        assertEquals(0, places.getInt(0));
        places.close();
    }

    @Test
    public void emptyFoldersAreClearedAndBooksInFoldersCount() {
        // There are two type-2 rows, 'empty' and 'full', plus a type-3 row with class 'full' and
        // in-folder order 40. Only 'full' has a member row, so clearFolderNull leaves one folder.
        db.execSQL("insert into shelfitem (shelfItemId, shelfItemType, shelfItemOrder, shelfItemOrderInFolder, shelfItemClass, item_ext_txt2) values (-1, 2, 5, -1, 'empty', '2')");
        db.execSQL("insert into shelfitem (shelfItemId, shelfItemType, shelfItemOrder, shelfItemOrderInFolder, shelfItemClass, item_ext_txt2) values (-1, 2, 6, -1, 'full', '3')");
        db.execSQL("insert into shelfitem (shelfItemId, shelfItemType, shelfItemOrder, shelfItemOrderInFolder, shelfItemClass, item_ext_txt2) values (11, 3, -1, 40, 'full', '3')");
        db.clearFolderNull();
        Cursor folders = db.queryAllShelfFolder();
        assertEquals(1, folders.getCount());
        folders.moveToFirst();
        assertEquals("full", folders.getString(folders.getColumnIndex("shelfItemClass")));
        folders.close();
        // With an argument of 3 the result is the member's 40. With 2 nothing matches and the
        // result is 0.
        assertEquals(40, db.queryLastOrderInFolder(3));
        assertEquals(0, db.queryLastOrderInFolder(2));
    }

    @Test
    public void bookmarksAreKnownByBookAndPosition() {
        BookMark older = new BookMark();
        older.mBookID = 3;
        older.mPositon = "p1";
        older.mDate = 1000L;
        BookMark newer = new BookMark();
        newer.mBookID = 3;
        newer.mPositon = "p2";
        newer.mDate = 2000L;
        // A positive return is the new row id of each bookmark.
        assertTrue(db.insertBookMark(older) > 0);
        assertTrue(db.insertBookMark(newer) > 0);

        // A match needs both the book id and the position: the same position under book 4 is not
        // found.
        assertTrue(db.queryByUniQuecheckBookMarkExsit(3, "p1"));
        assertFalse(db.queryByUniQuecheckBookMarkExsit(4, "p1"));
        // The newer mark (date 2000) comes first, so deleting the first entry leaves only "p1".
        List<BookMark> marks = db.queryBookMarksA(3);
        assertEquals("p2", marks.get(0).mPositon);
        assertTrue(db.deleteBookMark(marks.get(0).mID));
        assertEquals(1, db.queryBookMarksA(3).size());
        assertNotNull(db.queryBookMarksByKeyId(older.mID));
    }

    @Test
    public void highlightsKeepTheirSyncKeyAndNotesAreThoseWithARemark() {
        BookHighLight line = new BookHighLight();
        line.bookId = 5;
        line.positionS = "s";
        line.positionE = "e";
        line.notesType = 1;
        // insertHighLight returns the row id, which is stored back into the object so later
        // queries and the update can find it.
        line.id = db.insertHighLight(line);
        BookHighLight note = new BookHighLight();
        note.bookId = 5;
        note.positionS = "s";
        note.positionE = "e";
        note.remark = "想法";
        note.id = db.insertHighLight(note);

        // The sync key is built as bookId_positionS_positionE, so book 5 with "s" and "e" gives
        // "5_s_e".
        assertEquals("5_s_e", db.queryHighLightByKeyID(line.id).unique);
        // Both rows come back, and the first one holds the highlight inserted first, with
        // notesType 1.
        Cursor c = db.queryHighLightByKeyIds(new long[]{line.id, note.id});
        assertEquals(2, c.getCount());
        c.moveToFirst();
        assertEquals(1, c.getInt(c.getColumnIndex("notesType")));
        c.close();
        // Both rows share book and positions; only the one with a remark is listed as a note.
        List<BookHighLight> notes = db.queryHighLightNoteList(5, "s", "e");
        assertEquals(1, notes.size());
        assertEquals("想法", notes.get(0).remark);

        line.color = 7;
        // updateHighLight returns the number of rows changed, here 1, and the new color reads
        // back.
        assertEquals(1, db.updateHighLight(line));
        assertEquals(7, db.queryHighLightByKeyID(line.id).color);
        db.deleteHighLight(line.id);
        assertEquals(1, db.queryHighLightsList(5).size());
    }

    @Test
    public void historyListsTheNewestFirst() {
        HistoryEntry a = new HistoryEntry();
        a.info = "page a";
        HistoryEntry b = new HistoryEntry();
        b.info = "page b";
        // The entries carry only their info text; queryHistory with null arguments lists the newer
        // one first.
        db.insertHistory(a);
        db.insertHistory(b);
        Cursor c = db.queryHistory(null, null);
        assertTrue(c.moveToFirst());
        assertEquals("page b", c.getString(c.getColumnIndex("info")));
        c.close();
        // deleteHistory matches on the info text, so one entry is left.
        db.deleteHistory("page b");
        c = db.queryHistory(null, null);
        assertEquals(1, c.getCount());
        c.close();
    }
}
