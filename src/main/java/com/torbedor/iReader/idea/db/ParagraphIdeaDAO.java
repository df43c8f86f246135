/*
 * Stores and looks up where each highlight's idea sits, in the paragraph_idea table, with one row
 * per highlight keyed by its notesId. Reads go through the shared queryWhere with no ordering.
 */
package com.torbedor.iReader.idea.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.tools.LOG;

/**
 * Where each highlight's idea sits (ParagraphIdeaBean), one row per highlight (notesId).
 */
public class ParagraphIdeaDAO extends IdeaDAO<ParagraphIdeaBean> {
    private static final ParagraphIdeaDAO sInstance = new ParagraphIdeaDAO();

    private ParagraphIdeaDAO() {
        super(IdeaDBAdapter.TABLE_PARAGRAPH_IDEA, null);
    }

    public static ParagraphIdeaDAO getInstance() {
        return sInstance;
    }

    /** Stores the place of a highlight's idea, replacing the one it had. */
    public long insert(ParagraphIdeaBean bean) {
        if (bean == null) {
            return -1;
        }
        ContentValues v = new ContentValues();
        v.put("bookid", bean.bookId);
        v.put("chapterId", bean.chapterId);
        v.put("paragraphId", bean.paragraphId);
        v.put("paragraphOffset", bean.paragraphOffset);
        v.put("notesId", bean.notesId);
        v.put("notesType", bean.notesType);
        v.put("noteCount", bean.noteCount);
        try {
            // CONFLICT_REPLACE drops any row with the same notesId, because that column is unique,
            // and then inserts this one. The bean therefore gets a fresh id rather than the old
            // row's. A reported error yields -1 from insertWithOnConflict, and a thrown one also
            // leaves -1.
            bean.id = db().db4Write().insertWithOnConflict(mTable, null, v,
                    SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            LOG.e(e);
            bean.id = -1;
        }
        return bean.id;
    }

    @Override
    ParagraphIdeaBean toBean(Cursor c) {
        ParagraphIdeaBean bean = new ParagraphIdeaBean();
        bean.id = IdeaDBAdapter.getLong(c, "id");
        bean.bookId = IdeaDBAdapter.getInt(c, "bookid");
        bean.chapterId = IdeaDBAdapter.getInt(c, "chapterId");
        bean.paragraphId = IdeaDBAdapter.getInt(c, "paragraphId");
        bean.paragraphOffset = IdeaDBAdapter.getInt(c, "paragraphOffset");
        bean.notesId = IdeaDBAdapter.getLong(c, "notesId");
        bean.notesType = IdeaDBAdapter.getInt(c, "notesType");
        bean.noteCount = IdeaDBAdapter.getInt(c, "noteCount");
        return bean;
    }

    public ParagraphIdeaBean queryByNoteId(long notesId) {
        // Returns null when the highlight has no row. Because notesId is unique, at most one row
        // can match.
        return queryOne("notesId=?", new String[]{String.valueOf(notesId)});
    }

    public int deleteByNoteId(long notesId) {
        // Returns the number of rows removed, which is 0 or 1 for the same reason.
        return db().delete(mTable, "notesId=?", new String[]{String.valueOf(notesId)});
    }
}
