package com.torbedor.iReader.read.Book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A text book of the older base (Book_TEXT over AbsBook) driven through BookManager, as the reader
 * drives its books: it opens, takes a bookmark where it is, and saving then reopening returns to
 * the chapter read.
 */
@RunWith(RobolectricTestRunner.class)
public class TextBookTest {

    static class TextBook extends Book_TEXT {
        TextBook(String path) {
            super(path);
        }
    }

    private File mFile;

    @Before
    public void setUp() throws Exception {
        DBAdapter.getInstance().open(RuntimeEnvironment.getApplication());
        // the database outlives earlier tests: their bookmarks may name this book's (reused) row id
        DBAdapter.getInstance().delete(DBAdapter.TABLE_BOOKMARK, null, null);
        mFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "text.txt");
        StringBuilder text = new StringBuilder();
        for (int chapter = 1; chapter <= 3; chapter++) {
            text.append("第").append(chapter).append("章\n");
            for (int line = 0; line < 50; line++) {
                text.append("第").append(chapter).append("章第").append(line).append("段。\n");
            }
        }
        FileOutputStream out = new FileOutputStream(mFile);
        out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        out.close();
    }

    private BookManager open() {
        BookManager book = new TextBook(mFile.getPath());
        book.setLayoutCore(new LayoutCore(new FrameLayout(RuntimeEnvironment.getApplication())));
        book.prepare();
        return book;
    }

    @Test
    public void bookmarkAndReopenAtSavedChapter() {
        BookManager book = open();
        assertTrue(book.isPrepared());
        assertTrue(book.getCatalogCount() > 1);

        book.setPosition(1);
        assertFalse(book.isBookMarked("", 0, 0));
        assertTrue(book.addBookMark("", 0, 0));
        assertTrue(book.isBookMarked("", 0, 0));
        assertEquals(1, book.getBookMarks().size());
        assertEquals(1, book.getBookMarks().get(0).mChapterId);

        book.saveReadPosition(0, 0);
        BookManager again = open();
        assertEquals(1, again.getCurrentChapterIndex());
    }
}
