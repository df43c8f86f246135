/*
 * Each test opens the DBAdapter singleton on the Robolectric application, inserts booklist rows
 * through addBook, asks BookSearchManager to update pinyin, then searches and checks the results
 * by count, path or name. Opening happens inside each test and closing in tearDown, so the
 * singleton is closed again after every test.
 */
package com.torbedor.iReader.bookshelf.search;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import com.torbedor.iReader.DB.DBAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Local shelf search: a name is found by its characters and by its pinyin.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfSearchTest {

    /**
     * Pairs with the open call at the start of each test, so no test leaves the singleton open for
     * the next.
     */
    @After
    public void tearDown() {
        DBAdapter.getInstance().close();
    }

    /**
     * Every row added here is a type 1 book with shelfhide 0, so it starts out shown; the short
     * initials go into the pinyin column.
     */
    private static void addBook(String name, String path, String initials) {
        ContentValues book = new ContentValues();
        book.put("name", name);
        book.put("path", path);
        book.put("type", 1);
        book.put("pinyin", initials);
        book.put("shelfhide", 0);
        DBAdapter.getInstance().insert("booklist", null, book);
    }

    @Test
    public void findsBooksByNameAndPinyin() {
        DBAdapter.getInstance().open(RuntimeEnvironment.getApplication());
        addBook("西游记", "/books/xiyou.txt", "XYJ");
        addBook("红楼梦", "/books/honglou.txt", "HLM");
        // Runs after all inserts and before the first search, the same order both tests keep.
        BookSearchManager.getInstance().updateBookPinYin(false);

        // Only 红楼梦 contains the characters 红楼, so exactly one result with the honglou path is
        // expected.
        BookSearchManager.getInstance().search("红楼");
        assertEquals(1, BookSearchManager.getInstance().getResults().size());
        assertEquals("/books/honglou.txt", BookSearchManager.getInstance().getResults().get(0).filePath);

        // "xiyou" is not part of the stored initials "XYJ", so this match has to come from the
        // full pinyin of 西游记.
        BookSearchManager.getInstance().search("xiyou");
        assertEquals("西游记", BookSearchManager.getInstance().getSortedResults("xiyou").get(0).name);
    }

    /** A book hidden from the shelf is not found by its pinyin either. */
    @Test
    public void hiddenBooksAreNotFound() {
        DBAdapter.getInstance().open(RuntimeEnvironment.getApplication());
        // The two rows share name and initials and differ only by path, so the path alone decides
        // which one gets hidden below.
        addBook("水浒传", "/books/shuihu.txt", "SHZ");
        addBook("水浒传", "/books/hidden/shuihu.txt", "SHZ");
        ContentValues hide = new ContentValues();
        hide.put("shelfhide", 1);
        DBAdapter.getInstance().update("booklist", hide, "path=?", new String[]{"/books/hidden/shuihu.txt"});
        BookSearchManager.getInstance().updateBookPinYin(false);

        // The lower-case "shz" is expected to find the visible row, whose initials are stored as
        // "SHZ", and not the hidden one.
        BookSearchManager.getInstance().search("shz");
        assertEquals(1, BookSearchManager.getInstance().getResults().size());
        assertEquals("/books/shuihu.txt", BookSearchManager.getInstance().getResults().get(0).filePath);
    }
}
