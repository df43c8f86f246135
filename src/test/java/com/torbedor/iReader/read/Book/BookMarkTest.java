package com.torbedor.iReader.read.Book;

import static org.junit.Assert.assertEquals;

import com.torbedor.iReader.ui.adapter.ViewType;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookmark lists group bookmarks by chapter under a title row; counts leave titles out, and
 * removing the last bookmark of a chapter removes its title too. Titles and bookmarks get their own
 * list rows.
 */
public class BookMarkTest {

    private static BookMark mark(int chapter, String name) {
        BookMark mark = new BookMark();
        mark.mChapterId = chapter;
        mark.mChapterName = name;
        return mark;
    }

    @Test
    public void groupsByChapterAndDropsEmptyTitles() {
        List<BookMark> marks = new ArrayList<>();
        marks.add(mark(2, "Two"));
        marks.add(mark(0, "Zero"));
        marks.add(mark(2, "Two"));

        List<BookMark> list = BookMark.addBookMarkTitle(marks);
        assertEquals(5, list.size());
        assertEquals(BookMark.TYPE_TITLE, list.get(0).mType);
        assertEquals("Two", list.get(0).mChapterName);
        assertEquals(BookMark.TYPE_TITLE, list.get(3).mType);
        assertEquals("Zero", list.get(3).mChapterName);
        assertEquals(3, BookMark.getItemCount(list));
        assertEquals(ViewType.ITEM_TYPE_BOOK_MARK_TITLE, ViewType.getViewType(list.get(0)));
        assertEquals(ViewType.ITEM_TYPE_BOOK_MARK, ViewType.getViewType(list.get(1)));

        BookMark.remove(list, 4);
        assertEquals(3, list.size());
        assertEquals(2, BookMark.getItemCount(list));
        BookMark.remove(list, 1);
        assertEquals(2, list.size());
        assertEquals(BookMark.TYPE_TITLE, list.get(0).mType);
    }
}
