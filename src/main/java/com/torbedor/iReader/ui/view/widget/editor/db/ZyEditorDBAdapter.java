package com.torbedor.iReader.ui.view.widget.editor.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbedor.iReader.DB.BaseDBAdapter;

/**
 * The database of the editor's emot packs and their emots, as last fetched from the server.
 */
public class ZyEditorDBAdapter extends BaseDBAdapter {
    private static final String DB_NAME = "zyeditor.db";
    private static final int DB_VERSION = 1;

    public static final String TABLE_PACK = "emot_pack";
    public static final String TABLE_EMOT = "emot";

    private static volatile ZyEditorDBAdapter sInstance;

    private ZyEditorDBAdapter() {
    }

    public static ZyEditorDBAdapter getInstance() {
        if (sInstance == null) {
            synchronized (ZyEditorDBAdapter.class) {
                if (sInstance == null) {
                    sInstance = new ZyEditorDBAdapter();
                }
            }
        }
        return sInstance;
    }

    @Override
    protected String getDatabaseName() {
        return DB_NAME;
    }

    @Override
    protected int getDatabaseVersion() {
        return DB_VERSION;
    }

    @Override
    protected void createTables(SQLiteDatabase db) {
        db.execSQL("create table if not exists " + TABLE_PACK + " (id integer primary key, name text,"
                + " type integer, own integer, is_free integer, icon text, pack_url text, show_width integer,"
                + " show_height integer, support_entrace text)");
        db.execSQL("create table if not exists " + TABLE_EMOT + " (id integer primary key, pack_id integer,"
                + " name text, sticker_str text, sticker_url text)");
    }

    /** Inserts the row, replacing the row with the same primary key. */
    long replace(String table, ContentValues values) {
        return db().replace(table, null, values);
    }

    static String getString(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 ? null : c.getString(i);
    }

    static int getInt(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 ? 0 : c.getInt(i);
    }

    static void close(Cursor c) {
        if (c != null) {
            c.close();
        }
    }
}
