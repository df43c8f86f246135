/*
 * Keeps one shared adapter for the idea database file, names its three tables and creates them.
 * The DAOs of this package reach it through getInstance.
 */
package com.torbedor.iReader.idea.db;

import android.database.sqlite.SQLiteDatabase;

import com.torbedor.iReader.DB.BaseDBAdapter;

/**
 * The database of ideas: the reader's percent ideas, where each highlight's idea sits in its
 * paragraph, and the other readers' ideas fetched from the server.
 */
public class IdeaDBAdapter extends BaseDBAdapter {
    public static final String TABLE_PERCENT_IDEA = "percent_idea";
    public static final String TABLE_PARAGRAPH_IDEA = "paragraph_idea";
    public static final String TABLE_SERVER_IDEA = "server_idea";

    private static final IdeaDBAdapter sInstance = new IdeaDBAdapter();

    private IdeaDBAdapter() {
        super("idea.db", 1);
    }

    public static IdeaDBAdapter getInstance() {
        return sInstance;
    }

    /** Opens the database, making its tables the first time; reopens it when reopen is set. */
    public synchronized void openOrCreateDatabase(boolean reopen) {
        // With reopen set, the open connection is closed first so that open starts afresh.
        if (reopen) {
            close();
        }
        open();
    }

    @Override
    protected void createTables(SQLiteDatabase db) {
        // Each statement uses if not exists, so running createTables again leaves tables that
        // already exist as they are. Flags such as isPrivate are stored as 0 or 1 integers.
        db.execSQL("create table if not exists " + TABLE_PERCENT_IDEA + " (id integer primary key autoincrement,"
                + " bookid integer, positionS text, positionE text, summary text, remark text, style integer,"
                + " notesType integer, uniquecheck text, chaptername text, chapterIndex integer,"
                + " startPercentInChapter real, endPercentInChapter real, isPrivate integer)");
        // notesId is unique, so each highlight has at most one row, and ParagraphIdeaDAO can
        // replace that row when it inserts.
        db.execSQL("create table if not exists " + TABLE_PARAGRAPH_IDEA + " (id integer primary key autoincrement,"
                + " bookid integer, chapterId integer, paragraphId integer, paragraphOffset integer,"
                + " notesId integer unique, notesType integer, noteCount integer)");
        db.execSQL("create table if not exists " + TABLE_SERVER_IDEA + " (id integer primary key autoincrement,"
                + " ideaid text, bookid integer, isPercent integer, chapterId integer, groupId real, content text,"
                + " user_id text, nick_name text, avatar text, uniquecheck text, ctime integer, topic_id text,"
                + " circle_id text, likeNum integer, isAuthor integer, liked integer, is_vip integer, level integer)");
    }

    /**
     * Gives the package the SQLiteDatabase from db(), which ParagraphIdeaDAO needs in order to
     * call insertWithOnConflict directly.
     */
    SQLiteDatabase db4Write() {
        return db();
    }
}
