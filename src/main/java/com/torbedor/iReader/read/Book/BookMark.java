package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.ui.adapter.ViewType;
import com.torbedor.iReader.ui.model.HolderBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A bookmark: an engine position in a book with its percentage, chapter and a text summary. In the
 * bookmark lists a bookmark of kind TYPE_TITLE stands for the heading of a chapter's group.
 */
public class BookMark implements HolderBean {

    public static final int TYPE_ITEM = 0;
    public static final int TYPE_TITLE = 1;

    public int mID;
    public int mBookID;
    public String mPositon;
    public float mPercent;
    public String mSummary;
    public long mDate;
    /** The bookmark's style as the note backup carries it (markstyle). */
    public int mStyle;
    public String mChapterName;
    public int mChapterId;
    public String mBookUnique;
    public int mType = TYPE_ITEM;

    /** A title heads its chapter's group of bookmarks; every other bookmark is a row of its own. */
    @Override
    public String getStyleName() {
        return mType == TYPE_TITLE ? ViewType.STYLE_BOOK_MARK_TITLE : ViewType.STYLE_BOOK_MARK;
    }

    /**
     * Returns the bookmarks grouped by chapter, in the order given, each group headed by a title
     * item that carries the chapter name.
     */
    public static List<BookMark> addBookMarkTitle(List<BookMark> marks) {
        ArrayList<BookMark> result = new ArrayList<>();
        if (marks == null) {
            return result;
        }
        ArrayList<Integer> chapters = new ArrayList<>();
        for (BookMark mark : marks) {
            if (!chapters.contains(mark.mChapterId)) {
                chapters.add(mark.mChapterId);
            }
        }
        for (Integer chapter : chapters) {
            boolean titled = false;
            for (BookMark mark : marks) {
                if (mark.mChapterId != chapter) {
                    continue;
                }
                if (!titled) {
                    BookMark title = new BookMark();
                    title.mType = TYPE_TITLE;
                    title.mBookID = mark.mBookID;
                    title.mChapterId = mark.mChapterId;
                    title.mChapterName = mark.mChapterName;
                    result.add(title);
                    titled = true;
                }
                result.add(mark);
            }
        }
        return result;
    }

    /** Removes the bookmark at position, and the title above it when it was the last of its group. */
    public static void remove(List<BookMark> list, int position) {
        if (list == null || position < 0 || position >= list.size()) {
            return;
        }
        list.remove(position);
        int titleIndex = position - 1;
        if (titleIndex >= 0 && list.get(titleIndex).mType == TYPE_TITLE
                && (position >= list.size() || list.get(position).mType == TYPE_TITLE)) {
            list.remove(titleIndex);
        }
    }

    /** Counts the bookmarks of a list, leaving out the titles. */
    public static int getItemCount(List<BookMark> list) {
        int count = 0;
        if (list != null) {
            for (BookMark mark : list) {
                if (mark.mType != TYPE_TITLE) {
                    count++;
                }
            }
        }
        return count;
    }
}
