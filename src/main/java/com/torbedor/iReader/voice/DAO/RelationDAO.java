/*
 * Stores and reads relations between a book and an audio book, keyed by book id and relation type.
 * Every public method first calls ensureTable, so the table is created lazily on first use. No
 * unique key is set, so insert can add more than one row for the same book and type. query returns
 * the newest of those rows, the one with the highest id, and delete clears all of them together
 * with the given id.
 */
package com.torbedor.iReader.voice.DAO;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.voice.entity.Relation;

/**
 * Keeps book / audio book relations in the app database, one row per book and scene.
 */
public class RelationDAO {

    private static final String TABLE = "voice_relation";

    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final RelationDAO sInstance = new RelationDAO();

    /**
     * Set once the CREATE TABLE has run. Later calls then skip the SQL for the rest of the
     * process.
     */
    private boolean mTableReady;

    public static RelationDAO getInstance() {
        return sInstance;
    }

    /**
     * Synchronized so that two threads arriving first at the same time do not both run the
     * statement and set the flag; the statement itself is harmless to repeat because of IF NOT
     * EXISTS.
     */
    private synchronized void ensureTable() {
        if (mTableReady) {
            return;
        }
        DBAdapter.getInstance().execSQL("CREATE TABLE IF NOT EXISTS " + TABLE
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, bookId INTEGER, relationType INTEGER,"
                + " relationBookId INTEGER, relationFineBookId INTEGER, relationBookType INTEGER,"
                + " btnText TEXT, time INTEGER)");
        mTableReady = true;
    }

    public Relation query(int bookId, int relationType) {
        ensureTable();
        Cursor cursor = null;
        try {
            // Sorting by id DESC and reading only the first row picks the most recently inserted
            // relation when duplicates exist.
            cursor = DBAdapter.getInstance().query(TABLE, null, "bookId=? AND relationType=?",
                    new String[]{String.valueOf(bookId), String.valueOf(relationType)}, null, null, "id DESC");
            // Returns null when there is no cursor or no matching row; the finally block still
            // closes a cursor that came back empty.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            Relation relation = new Relation();
            relation.id = cursor.getInt(cursor.getColumnIndex("id"));
            relation.bookId = cursor.getInt(cursor.getColumnIndex("bookId"));
            relation.relationType = cursor.getInt(cursor.getColumnIndex("relationType"));
            relation.relationBookId = cursor.getInt(cursor.getColumnIndex("relationBookId"));
            relation.relationFineBookId = cursor.getInt(cursor.getColumnIndex("relationFineBookId"));
            relation.relationBookType = cursor.getInt(cursor.getColumnIndex("relationBookType"));
            relation.btnText = cursor.getString(cursor.getColumnIndex("btnText"));
            relation.time = cursor.getLong(cursor.getColumnIndex("time"));
            return relation;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void insert(Relation relation) {
        ensureTable();
        ContentValues values = new ContentValues();
        values.put("bookId", relation.bookId);
        values.put("relationType", relation.relationType);
        values.put("relationBookId", relation.relationBookId);
        values.put("relationFineBookId", relation.relationFineBookId);
        values.put("relationBookType", relation.relationBookType);
        values.put("btnText", relation.btnText);
        values.put("time", relation.time);
        // Writes the row's new id back into the caller's object, so a later delete(relation) can
        // target it by id.
        relation.id = (int) DBAdapter.getInstance().insert(TABLE, null, values);
    }

    /**
     * Removes the row of relation.id, and any other row kept for the same book and scene.
     */
    public void delete(Relation relation) {
        ensureTable();
        // Matching by book and type as well as by id also removes duplicate rows, even when
        // relation.id was never filled in.
        DBAdapter.getInstance().delete(TABLE, "id=? OR (bookId=? AND relationType=?)",
                new String[]{String.valueOf(relation.id), String.valueOf(relation.bookId),
                        String.valueOf(relation.relationType)});
    }
}
