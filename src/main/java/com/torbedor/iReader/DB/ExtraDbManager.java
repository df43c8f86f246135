package com.torbedor.iReader.DB;

import com.torbedor.iReader.tools.LOG;

/**
 * Keeps the extra info of the shelf books (authors, translators, players, publishers) in the
 * app database's extra table; init makes the table at start-up.
 */
public class ExtraDbManager {
    private static final ExtraDbManager INSTANCE = new ExtraDbManager();

    private ExtraDbManager() {
    }

    public static ExtraDbManager getInstance() {
        return INSTANCE;
    }

    public void init() {
        try {
            DBAdapter.getInstance().upgradeTable(DBAdapter.TABLE_EXTRA);
        } catch (Exception e) {
            LOG.e(e);
        }
    }
}
