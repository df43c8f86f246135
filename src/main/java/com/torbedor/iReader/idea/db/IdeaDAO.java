/*
 * Keeps a table name and a sort order, and builds beans from query rows through each subclass's
 * toBean; queryOne works on top of queryWhere by taking its first row.
 */
package com.torbedor.iReader.idea.db;

import android.database.Cursor;

import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;

/**
 * What the DAOs of the idea database share: the table that holds their beans, in its order.
 */
abstract class IdeaDAO<T> {
    final String mTable;
    private final String mOrderBy;

    IdeaDAO(String table, String orderBy) {
        mTable = table;
        mOrderBy = orderBy;
    }

    static IdeaDBAdapter db() {
        return IdeaDBAdapter.getInstance();
    }

    abstract T toBean(Cursor c);

    /**
     * Reads every matching row in mOrderBy order. Any exception is logged and the rows read so far
     * are returned, so the result is never null but may be empty or partial.
     */
    ArrayList<T> queryWhere(String where, String[] args) {
        ArrayList<T> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = db().query(mTable, null, where, args, null, null, mOrderBy);
            while (c.moveToNext()) {
                list.add(toBean(c));
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            IdeaDBAdapter.close(c);
        }
        return list;
    }

    T queryOne(String where, String[] args) {
        ArrayList<T> list = queryWhere(where, args);
        return list.isEmpty() ? null : list.get(0);
    }
}
