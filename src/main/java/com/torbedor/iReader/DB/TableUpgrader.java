package com.torbedor.iReader.DB;

import com.torbedor.iReader.tools.LOG;

/**
 * The schema steps run at every start, in order: each brings a database made by an older version
 * up to the present tables. A step that has run is marked in SPHelperTemp and is not run again;
 * a step that fails stays unmarked and is tried at the next start.
 */
public class TableUpgrader {
    private static final String KEY_PREFIX = "table_migrate_";

    private TableUpgrader() {
    }

    private static void run(int step, Runnable migration) {
        String key = KEY_PREFIX + step;
        if (SPHelperTemp.getInstance().getBoolean(key, false)) {
            return;
        }
        try {
            migration.run();
            SPHelperTemp.getInstance().setBoolean(key, true);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    private static void upgrade(int step, final String table) {
        run(step, new Runnable() {
            @Override
            public void run() {
                DBAdapter.getInstance().upgradeTable(table);
            }
        });
    }

    /** booklist: the columns of the present schema. */
    public static void migrate1() {
        upgrade(1, DBAdapter.TABLE_BOOKLIST);
    }

    /** shelfitem: the columns of the present schema. */
    public static void migrate2() {
        upgrade(2, DBAdapter.TABLE_SHELFITEM);
    }

    /** bookmark: the columns of the present schema. */
    public static void migrate3() {
        upgrade(3, DBAdapter.TABLE_BOOKMARK);
    }

    /** highlight: the columns of the present schema. */
    public static void migrate4() {
        upgrade(4, DBAdapter.TABLE_HIGHLIGHT);
    }

    /** history: the columns of the present schema. */
    public static void migrate5() {
        upgrade(5, DBAdapter.TABLE_HISTORY);
    }

    /** extra: the table of the shelf books' extra info. */
    public static void migrate6() {
        upgrade(6, DBAdapter.TABLE_EXTRA);
    }

    /** The index of books by path. */
    public static void migrate7() {
        run(7, new Runnable() {
            @Override
            public void run() {
                DBAdapter.getInstance().execSQL("create index if not exists booklist_path on booklist(path)");
            }
        });
    }

    /** The index of shelf places by book. */
    public static void migrate8() {
        run(8, new Runnable() {
            @Override
            public void run() {
                DBAdapter.getInstance().execSQL("create index if not exists shelfitem_id on shelfitem(shelfItemId)");
            }
        });
    }

    /** The index of highlights by book. */
    public static void migrate9() {
        run(9, new Runnable() {
            @Override
            public void run() {
                DBAdapter.getInstance().execSQL("create index if not exists highlight_book on highlight(bookid)");
            }
        });
    }
}
