/*
 * Singleton over the history table in the app database. Saving an entry first removes rows
 * matching the same info and then inserts it. Pages are read back as a pipe-separated string, and
 * old rows are trimmed. saveHistory(info, limit) stores limit in pageSize, which deleteOldHistory
 * later uses as the number of newest rows to keep.
 */
package com.torbedor.iReader.online;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;

public class HistoryManager {

    private static final HistoryManager INSTANCE = new HistoryManager();
    private int pageSize = 100;

    private HistoryManager() {
    }

    public static HistoryManager getInstance() {
        return INSTANCE;
    }

    public void deleteOldHistory() {
        try {
            int lastId = 0;
            // the newest pageSize rows are kept, everything from the next one on is removed
            String sql = "select * from history order by _id desc limit " + this.pageSize + ",1";
            Cursor cursor = DBAdapter.getInstance().execRawQuery(sql);
            if (cursor == null) {
                return;
            }

            if (cursor.getCount() <= 0) {
                cursor.close();
                return;
            }

            if (cursor.moveToNext()) {
                lastId = cursor.getInt(cursor.getColumnIndex("_id"));
            }

            cursor.close();
            // Example: with pageSize 100 and ids 1 to 150, offset 100 in descending order is id
            // 50, so ids 1 to 50 are deleted and 100 remain; with 100 rows or fewer the query is
            // empty and nothing is deleted.
            if (lastId > 0) {
                sql = "delete from history where _id<=" + lastId;
                DBAdapter.getInstance().execSQL(sql);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    public String getHistoryPage(int limit, int page) {
        StringBuilder builder = new StringBuilder("");
        Cursor cursor = DBAdapter.getInstance().queryHistory(null, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return "";
        }

        // Pages start at 1: limit 10 and page 2 give positions 10 to 19, while page 0 or below is
        // clamped to start 0.
        int start = (page - 1) * limit;
        int position = 0;
        start = start < 0 ? 0 : start;
        int end = start + limit;

        while (cursor.moveToNext() && position < end) {
            if (position >= start) {
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String info = cursor.getString(cursor.getColumnIndex("info"));
                // Each entry is written as id,info, with a pipe before every entry except the
                // first one on the page.
                if (position > start) {
                    builder.append("|");
                }

                builder.append(id + "," + info);
            }
            ++position;
        }

        cursor.close();
        return builder.toString();
    }

    public void saveHistory(String info, int limit) {
        this.pageSize = limit;
        HistoryEntry entry = new HistoryEntry();
        entry.info = info;
        DBAdapter.getInstance().deleteHistory(info);
        DBAdapter.getInstance().insertHistory(entry);
    }

    public void saveHistory(String info) {
        saveHistory(info, pageSize);
    }

    public void removeHistory(int id) {
        DBAdapter.getInstance().deleteHistory(id);
    }

    public void clearHistory() {
        String sql = "delete from history";
        DBAdapter.getInstance().execSQL(sql);
    }
}
