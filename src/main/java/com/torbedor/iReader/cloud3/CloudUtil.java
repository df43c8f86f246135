package com.torbedor.iReader.cloud3;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.FILE;

import java.util.Comparator;

/**
 * The keys of the note backup and the orders it sorts notes in. A book's notes are kept under its
 * key: its store id when it has one, else its file name. A bookmark is kept under the book key and
 * its position; a highlight or idea under its unique key.
 */
public class CloudUtil {

    protected CloudUtil() {
    }

    /** The book's key; null without a book. */
    public static String getFileUnique(BookItem bookItem) {
        if (bookItem == null) {
            return null;
        }
        if (bookItem.mBookID > 0) {
            return String.valueOf(bookItem.mBookID);
        }
        return TextUtils.isEmpty(bookItem.mFile) ? null : FILE.getName(bookItem.mFile);
    }

    public static String getBookKey(BookItem bookItem) {
        return getFileUnique(bookItem);
    }

    public static String bookKey(BookItem bookItem) {
        return getFileUnique(bookItem);
    }

    public static String getBookId(BookItem bookItem) {
        return getFileUnique(bookItem);
    }

    public static String getSyncKey(BookItem bookItem) {
        return getFileUnique(bookItem);
    }

    /** The key of the book at the path: that of its shelf record, else the file name. */
    public static String buildBookKey(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        BookItem item = DBAdapter.getInstance().queryBook(filePath);
        return item != null ? getFileUnique(item) : FILE.getName(filePath);
    }

    /** A book key as the backup takes it; blank stays blank. */
    public static String toSyncKey(String bookKey) {
        return bookKey == null ? null : bookKey.trim();
    }

    /** The key of a bookmark: the book key and the position. */
    public static String getMark_Uni(String bookKey, String position) {
        return bookKey + "_" + position;
    }

    public static String buildKey(String bookKey, String position) {
        return getMark_Uni(bookKey, position);
    }

    public static String buildMarkKey(String bookKey, String position) {
        return getMark_Uni(bookKey, position);
    }

    public static String bookMarkKey(String bookKey, String position) {
        return getMark_Uni(bookKey, position);
    }

    public static String markKey(String bookKey, String position) {
        return getMark_Uni(bookKey, position);
    }

    public static String getMarkKey(String bookKey, String position) {
        return getMark_Uni(bookKey, position);
    }

    /** Book order: chapter, place in the chapter, then creation. */
    public static <T extends NoteBean> Comparator<T> getNoteComparator() {
        return new Comparator<T>() {
            @Override
            public int compare(T lhs, T rhs) {
                return lhs.compareTo(rhs);
            }
        };
    }

    public static <T extends NoteBean> Comparator<T> highLightComparator() {
        return getNoteComparator();
    }

    public static <T extends NoteBean> Comparator<T> ideaComparator() {
        return getNoteComparator();
    }

    /** Oldest first, by the time the note was made. */
    public static <T extends NoteBean> Comparator<T> getComparatorHighLightDate() {
        return new Comparator<T>() {
            @Override
            public int compare(T lhs, T rhs) {
                return Long.compare(lhs.style, rhs.style);
            }
        };
    }

    public static <T extends NoteBean> Comparator<T> highLightSortComparator() {
        return getComparatorHighLightDate();
    }

    /** By unique key, so a book's notes always go out in the same order. */
    public static <T extends NoteBean> Comparator<T> getComparatorHighLightUnique() {
        return new Comparator<T>() {
            @Override
            public int compare(T lhs, T rhs) {
                return compareKeys(lhs.unique, rhs.unique);
            }
        };
    }

    /** By position, which makes up the bookmark's key within a book. */
    public static Comparator<BookMark> getComparatorMarkUnique() {
        return new Comparator<BookMark>() {
            @Override
            public int compare(BookMark lhs, BookMark rhs) {
                return compareKeys(lhs.mPositon, rhs.mPositon);
            }
        };
    }

    private static int compareKeys(String a, String b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : a.compareTo(b);
    }
}
