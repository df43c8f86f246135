package com.torbedor.iReader.DB;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.tools.AppContext;
import com.torbedor.iReader.tools.LOG;

/**
 * Opens a database file of the app through SQLiteOpenHelper: onCreate makes its tables on the
 * first open, and a later version adds what is missing through onUpgrade.
 */
public abstract class BaseDBAdapter extends Database {
    private SQLiteOpenHelper mHelper;

    protected abstract String getDatabaseName();

    protected abstract int getDatabaseVersion();

    /** Creates every table of the schema that is not there yet. */
    protected abstract void createTables(SQLiteDatabase db);

    protected void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion) {
        createTables(db);
    }

    public void init() {
        open();
    }

    public void init(Context context) {
        open(context);
    }

    @Override
    public synchronized void open() {
        open(AppContext.get());
    }

    public synchronized void open(Context context) {
        if (mDB != null && mDB.isOpen()) {
            return;
        }
        if (mHelper == null) {
            mHelper = new SQLiteOpenHelper(context.getApplicationContext() == null ? context
                    : context.getApplicationContext(), getDatabaseName(), null, getDatabaseVersion()) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    createTables(db);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    upgradeTables(db, oldVersion, newVersion);
                }
            };
        }
        try {
            mDB = mHelper.getWritableDatabase();
        } catch (Exception e) {
            LOG.e(e);
            mDB = mHelper.getReadableDatabase();
        }
    }

    @Override
    public synchronized void close() {
        super.close();
        if (mHelper != null) {
            mHelper.close();
            mHelper = null;
        }
    }
}
