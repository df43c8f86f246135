/*
 * Saves, changes, deletes and reads the reader's percent ideas in percent_idea. values and toBean
 * map a PercentIdeaBean to a row and back. Every list comes sorted by chapter, then by start
 * percent, then by id.
 */
package com.torbedor.iReader.idea.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.idea.bean.PercentIdeaBean;

import java.util.ArrayList;

/**
 * The reader's percent ideas (PercentIdeaBean) in the idea database, keyed by id and by their
 * unique key.
 */
public class PercentIdeaDAO extends IdeaDAO<PercentIdeaBean> {
    private static final PercentIdeaDAO sInstance = new PercentIdeaDAO();

    private PercentIdeaDAO() {
        // Sorting by chapterIndex and then startPercentInChapter returns a book's ideas in reading
        // order, with ties broken by the autoincrement id, which is insertion order.
        super(IdeaDBAdapter.TABLE_PERCENT_IDEA, "chapterIndex, startPercentInChapter, id");
    }

    public static PercentIdeaDAO getInstance() {
        return sInstance;
    }

    private static ContentValues values(PercentIdeaBean bean) {
        ContentValues v = new ContentValues();
        v.put("bookid", bean.bookId);
        v.put("positionS", bean.positionS);
        v.put("positionE", bean.positionE);
        v.put("summary", bean.summary);
        v.put("remark", bean.remark);
        v.put("style", bean.style);
        v.put("notesType", bean.notesType);
        v.put("uniquecheck", bean.unique);
        v.put("chaptername", bean.chapterName);
        v.put("chapterIndex", bean.chapterIndex);
        v.put("startPercentInChapter", bean.startPercentInChapter);
        v.put("endPercentInChapter", bean.endPercentInChapter);
        v.put("isPrivate", bean.isPrivate ? 1 : 0);
        return v;
    }

    @Override
    PercentIdeaBean toBean(Cursor c) {
        PercentIdeaBean bean = new PercentIdeaBean();
        bean.id = IdeaDBAdapter.getLong(c, "id");
        bean.bookId = IdeaDBAdapter.getInt(c, "bookid");
        bean.positionS = IdeaDBAdapter.getString(c, "positionS");
        bean.positionE = IdeaDBAdapter.getString(c, "positionE");
        bean.summary = IdeaDBAdapter.getString(c, "summary");
        bean.remark = IdeaDBAdapter.getString(c, "remark");
        bean.style = IdeaDBAdapter.getLong(c, "style");
        bean.notesType = IdeaDBAdapter.getInt(c, "notesType");
        bean.unique = IdeaDBAdapter.getString(c, "uniquecheck");
        bean.chapterName = IdeaDBAdapter.getString(c, "chaptername");
        bean.chapterIndex = IdeaDBAdapter.getInt(c, "chapterIndex");
        // The table keeps a single chapter index, so both ends of the span take it, as parse does
        // for synced ideas.
        bean.startChapterIndex = bean.chapterIndex;
        bean.endChapterIndex = bean.chapterIndex;
        // The bean holds percents as floats, so the stored real is narrowed when it is read back.
        bean.startPercentInChapter = (float) IdeaDBAdapter.getDouble(c, "startPercentInChapter");
        bean.endPercentInChapter = (float) IdeaDBAdapter.getDouble(c, "endPercentInChapter");
        bean.isPrivate = IdeaDBAdapter.getInt(c, "isPrivate") != 0;
        return bean;
    }

    /** Stores the idea and sets its id; -1 when it failed. */
    public long insert(PercentIdeaBean bean) {
        if (bean == null) {
            return -1;
        }
        bean.id = db().insert(mTable, null, values(bean));
        return bean.id;
    }

    public int update(PercentIdeaBean bean) {
        // Matches by id, so a bean that was never inserted (id 0) changes no row, and 0 is
        // returned.
        return bean == null ? 0 : db().update(mTable, values(bean), "id=?", new String[]{String.valueOf(bean.id)});
    }

    /** Deletes the idea by its unique key, or by its id when it has none. */
    public int delete(PercentIdeaBean bean) {
        if (bean == null) {
            return 0;
        }
        // A non-empty unique key deletes every row that carries it, whatever their ids. A null or
        // empty key falls back to the id.
        if (bean.unique != null && bean.unique.length() > 0) {
            return db().delete(mTable, "uniquecheck=?", new String[]{bean.unique});
        }
        return deleteById(bean.id);
    }

    public int deleteById(long id) {
        return db().delete(mTable, "id=?", new String[]{String.valueOf(id)});
    }

    public PercentIdeaBean query(long id) {
        return queryOne("id=?", new String[]{String.valueOf(id)});
    }

    public PercentIdeaBean queryByUnique(String unique) {
        // A null key returns null without running a query.
        return unique == null ? null : queryOne("uniquecheck=?", new String[]{unique});
    }

    public boolean queryExist(String unique) {
        return queryByUnique(unique) != null;
    }

    public ArrayList<PercentIdeaBean> queryList(long bookId) {
        return queryWhere("bookid=?", new String[]{String.valueOf(bookId)});
    }

    public ArrayList<PercentIdeaBean> queryByBookId(long bookId) {
        return queryList(bookId);
    }

    /** A percent as the table holds it: a float, widened. */
    private static String percent(Double value, float unset) {
        // Bounds are narrowed to float first because the stored percents come from float fields.
        // For 0.1 the argument becomes 0.10000000149011612, the same value the row holds for 0.1f,
        // so an idea saved at 0.1 still meets startPercentInChapter<=0.1.
        return String.valueOf((double) (value == null ? unset : value.floatValue()));
    }

    /** The ideas of a chapter that start after start and up to end (percent in the chapter). */
    public ArrayList<PercentIdeaBean> queryList(long bookId, int chapterIndex, Double start, Double end) {
        // The bounds are passed as strings, and the column's real type makes SQLite compare them
        // as numbers. A null start means 0 and a null end means 1. The lower bound is exclusive,
        // so an idea that starts exactly at start, 0 included, is not returned.
        return queryWhere("bookid=? and chapterIndex=? and startPercentInChapter>? and startPercentInChapter<=?",
                new String[]{String.valueOf(bookId), String.valueOf(chapterIndex),
                        percent(start, 0f), percent(end, 1f)});
    }
}
