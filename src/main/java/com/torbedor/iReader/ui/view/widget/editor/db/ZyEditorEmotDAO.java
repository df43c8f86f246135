/*
 * Reads and writes the emot table through the shared ZyEditorDBAdapter singleton and keeps no rows
 * itself. queryAll rebuilds EmotInfo objects from every row. insert writes a batch in which each
 * id keeps only its newest row.
 */
package com.torbedor.iReader.ui.view.widget.editor.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;

import java.util.ArrayList;

/**
 * Single emots, one row per emot id, each with the id of its pack.
 */
public class ZyEditorEmotDAO {
    private static final String TABLE = ZyEditorDBAdapter.TABLE_EMOT;
    /**
     * Created on first use; volatile so the double-checked lock in getInstance never hands out a
     * half-built object.
     */
    private static volatile ZyEditorEmotDAO sInstance;

    private ZyEditorEmotDAO() {
    }

    public static ZyEditorEmotDAO getInstance() {
        if (sInstance == null) {
            synchronized (ZyEditorEmotDAO.class) {
                if (sInstance == null) {
                    sInstance = new ZyEditorEmotDAO();
                }
            }
        }
        return sInstance;
    }

    private static ZyEditorDBAdapter db() {
        return ZyEditorDBAdapter.getInstance();
    }

    public ArrayList<EmotInfo> queryAll() {
        ArrayList<EmotInfo> list = new ArrayList<>();
        Cursor c = null;
        try {
            // No selection, so all rows are read. Because id is declared integer primary key it is
            // SQLite's rowid, so this sorts by emot id.
            c = db().query(TABLE, null, null, null, null, null, "rowid");
            while (c.moveToNext()) {
                EmotInfo emot = new EmotInfo();
                emot.id = ZyEditorDBAdapter.getInt(c, "id");
                emot.pack_id = ZyEditorDBAdapter.getInt(c, "pack_id");
                emot.name = ZyEditorDBAdapter.getString(c, "name");
                emot.sticker_str = ZyEditorDBAdapter.getString(c, "sticker_str");
                emot.sticker_url = ZyEditorDBAdapter.getString(c, "sticker_url");
                list.add(emot);
            }
        } catch (Exception e) {
            // Any failure while querying or reading is only logged, so the caller gets the rows
            // read so far, possibly none, instead of an exception.
            LOG.e(e);
        } finally {
            ZyEditorDBAdapter.close(c);
        }
        return list;
    }

    /** Stores the emots; an emot already stored under its id is replaced. */
    public void insert(ArrayList<EmotInfo> list) {
        // A null list is a no-op. Each emot is written as its own replace call.
        if (list == null)
            return;
        for (EmotInfo emot : list) {
            ContentValues v = new ContentValues();
            v.put("id", emot.id);
            v.put("pack_id", emot.pack_id);
            v.put("name", emot.name);
            v.put("sticker_str", emot.sticker_str);
            v.put("sticker_url", emot.sticker_url);
            db().replace(TABLE, v);
        }
    }
}
