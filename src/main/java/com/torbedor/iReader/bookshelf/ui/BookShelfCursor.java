/*
 * Wraps a booklist query so the shelf can read it by column even where the table lacks one: the
 * constructor wraps the cursor, then looks each column up once, and getColumnIndex gives -1 for an
 * absent column, which the wrapper's getInt, getLong and getString turn into 0 or null. A null
 * cursor leaves every index 0 and the count 0. getCoverState fetches a path's download state
 * straight from the database.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.item.BookStatus;

/**
 * A query over booklist with the indexes of the columns the shelf reads. A column the table lacks
 * reads as null or 0.
 */
public class BookShelfCursor {
    public static final int LOAD_TYPE_ALL = 0;

    protected Cursor cursor;
    protected int idColumn;
    protected int nameColumn;
    protected int typeColumn;
    protected int loadStateColumn;
    protected int coverPathColumn;
    protected int filePathColumn;
    protected int pinyinColumn;
    protected int pinyinAllColumn;
    protected int bookIdColumn;
    protected int recommendColumn;
    protected int labelColumn;
    protected int tagColumn;
    protected int summaryColumn;
    protected int noteColumn;

    /**
     * Only stored and handed back here; LOAD_TYPE_ALL is the starting value.
     */
    private int loadType = LOAD_TYPE_ALL;

    public BookShelfCursor(Cursor c) {
        // With a null cursor the indexes stay 0, so reads must be guarded by getItemCount.
        cursor = c == null ? null : new MissingColumnCursor(c);
        if (cursor == null) {
            return;
        }
        idColumn = cursor.getColumnIndex("id");
        nameColumn = cursor.getColumnIndex("name");
        typeColumn = cursor.getColumnIndex("type");
        loadStateColumn = cursor.getColumnIndex("downstatus");
        coverPathColumn = cursor.getColumnIndex("coverpath");
        filePathColumn = cursor.getColumnIndex("path");
        pinyinColumn = cursor.getColumnIndex("pinyin");
        pinyinAllColumn = cursor.getColumnIndex("ext_txt3");
        bookIdColumn = cursor.getColumnIndex("bookid");
        recommendColumn = cursor.getColumnIndex("ext_int1");
        labelColumn = cursor.getColumnIndex("class");
        tagColumn = cursor.getColumnIndex("tags");
        summaryColumn = cursor.getColumnIndex("readsummary");
        noteColumn = cursor.getColumnIndex("readposition");
    }

    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    public int getLoadType() {
        return loadType;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    /** Download state of the book at path; NONE when the database has none. */
    public BookStatus getCoverState(String path) {
        BookStatus state = null;
        try {
            // Any failure in the lookup is logged and treated as no state, so callers always get a
            // BookStatus back.
            state = DBAdapter.getInstance().initState(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state == null ? new BookStatus() : state;
    }

    private static final class MissingColumnCursor extends CursorWrapper {
        MissingColumnCursor(Cursor cursor) {
            super(cursor);
        }

        @Override
        public int getInt(int columnIndex) {
            // For -1, the index getColumnIndex returns for a missing column, the wrapped cursor is
            // never asked.
            return columnIndex < 0 ? 0 : super.getInt(columnIndex);
        }

        @Override
        public long getLong(int columnIndex) {
            return columnIndex < 0 ? 0 : super.getLong(columnIndex);
        }

        @Override
        public String getString(int columnIndex) {
            return columnIndex < 0 ? null : super.getString(columnIndex);
        }
    }
}
