/*
 * Reads and writes emot packs in the emot_pack table through the shared ZyEditorDBAdapter
 * singleton. values maps every EmotPackInfo column once, and both insert (replace by id) and
 * update (overwrite the row with the same id) use it. queryAll rebuilds packs from rows without
 * their emots, which live in the emot table.
 */
package com.torbedor.iReader.ui.view.widget.editor.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;

import java.util.ArrayList;

/**
 * Emot packs, one row per pack id; the emots of a pack are kept by ZyEditorEmotDAO.
 */
public class ZyEditorPackDAO {
    private static final String TABLE = ZyEditorDBAdapter.TABLE_PACK;
    private static volatile ZyEditorPackDAO sInstance;

    private ZyEditorPackDAO() {
    }

    public static ZyEditorPackDAO getInstance() {
        if (sInstance == null) {
            synchronized (ZyEditorPackDAO.class) {
                if (sInstance == null) {
                    sInstance = new ZyEditorPackDAO();
                }
            }
        }
        return sInstance;
    }

    private static ZyEditorDBAdapter db() {
        return ZyEditorDBAdapter.getInstance();
    }

    /**
     * The keys must match the column names in ZyEditorDBAdapter.createTables. id is included, so
     * update writes the same id back.
     */
    private static ContentValues values(EmotPackInfo pack) {
        ContentValues v = new ContentValues();
        v.put("id", pack.id);
        v.put("name", pack.name);
        v.put("type", pack.type);
        v.put("own", pack.own);
        v.put("is_free", pack.is_free);
        v.put("icon", pack.icon);
        v.put("pack_url", pack.pack_url);
        v.put("show_width", pack.show_width);
        v.put("show_height", pack.show_height);
        v.put("support_entrace", pack.support_entrace);
        return v;
    }

    /** All packs in the order they were stored; their sticker_info is left empty. */
    public ArrayList<EmotPackInfo> queryAll() {
        ArrayList<EmotPackInfo> list = new ArrayList<>();
        Cursor c = null;
        try {
            // id is declared integer primary key and so is SQLite's rowid; ordering by rowid
            // therefore sorts by pack id. For example, packs stored as 7 then 3 come back as 3, 7.
            c = db().query(TABLE, null, null, null, null, null, "rowid");
            while (c.moveToNext()) {
                EmotPackInfo pack = new EmotPackInfo();
                pack.id = ZyEditorDBAdapter.getInt(c, "id");
                pack.name = ZyEditorDBAdapter.getString(c, "name");
                pack.type = ZyEditorDBAdapter.getInt(c, "type");
                pack.own = ZyEditorDBAdapter.getInt(c, "own");
                pack.is_free = ZyEditorDBAdapter.getInt(c, "is_free");
                pack.icon = ZyEditorDBAdapter.getString(c, "icon");
                pack.pack_url = ZyEditorDBAdapter.getString(c, "pack_url");
                pack.show_width = ZyEditorDBAdapter.getInt(c, "show_width");
                pack.show_height = ZyEditorDBAdapter.getInt(c, "show_height");
                pack.support_entrace = ZyEditorDBAdapter.getString(c, "support_entrace");
                list.add(pack);
            }
        } catch (Exception e) {
            // Query or read failures are logged and the packs read so far are returned.
            LOG.e(e);
        } finally {
            ZyEditorDBAdapter.close(c);
        }
        return list;
    }

    /** Stores the packs; a pack already stored under its id is replaced. */
    public void insert(ArrayList<EmotPackInfo> list) {
        // A null list is a no-op. Each pack is replaced separately, so a pack with an existing id
        // overwrites that row.
        if (list == null)
            return;
        for (EmotPackInfo pack : list) {
            db().replace(TABLE, values(pack));
        }
    }

    /**
     * Only rewrites a row that already has pack.id; if none exists nothing is stored, unlike
     * insert. A null pack is ignored.
     */
    public void update(EmotPackInfo pack) {
        if (pack == null)
            return;
        db().update(TABLE, values(pack), "id=?", new String[]{String.valueOf(pack.id)});
    }
}
