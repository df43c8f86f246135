package com.torbedor.iReader.ui.view.widget.editor.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.torbedor.iReader.DB.BaseDBAdapter;

/**
 * The database of the editor's emot packs and their emots, as last fetched from the server.
 */
public class ZyEditorDBAdapter extends BaseDBAdapter {
    public static final String TABLE_PACK = "emot_pack";
    public static final String TABLE_EMOT = "emot";

    private static final ZyEditorDBAdapter sInstance = new ZyEditorDBAdapter();

    private ZyEditorDBAdapter() {
        super("zyeditor.db", 1);
    }

    public static ZyEditorDBAdapter getInstance() {
        return sInstance;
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
}
