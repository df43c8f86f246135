/*
 * Opens and closes one SQLite database through a lazily made SQLiteOpenHelper, whose onCreate and
 * onUpgrade hand over to the subclass's createTables and upgradeTables. open does nothing while
 * mDB is open, so init, open and open(Context) can be called repeatedly. close drops the helper,
 * so the next open builds a new one. The static cursor readers give null or 0 when a column is
 * missing from the result.
 */
package com.torbedor.iReader.DB;

import android.content.Context;
import android.database.Cursor;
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
    private final String mName;
    private final int mVersion;

    /**
     * Leaves the name null and the version 0. open passes getDatabaseName and getDatabaseVersion
     * to the helper, so a subclass can supply them by overriding those instead.
     */
    protected BaseDBAdapter() {
        this(null, 0);
    }

    /** A database file of the given name and schema version. */
    protected BaseDBAdapter(String name, int version) {
        mName = name;
        mVersion = version;
    }

    protected String getDatabaseName() {
        return mName;
    }

    protected int getDatabaseVersion() {
        return mVersion;
    }

    /** Creates every table of the schema that is not there yet. */
    protected abstract void createTables(SQLiteDatabase db);

    /**
     * By default an upgrade only reruns createTables, which adds missing tables but no columns to
     * tables that already exist.
     */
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
            // The application context, when present, is what the helper keeps, rather than the
            // context passed in.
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
            // Cleared so the next open makes a fresh helper instead of reusing a closed one.
            mHelper = null;
        }
    }

    public static String getString(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 ? null : c.getString(i);
    }

    public static long getLong(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 ? 0 : c.getLong(i);
    }

    public static int getInt(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 ? 0 : c.getInt(i);
    }

    public static double getDouble(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        return i < 0 ? 0 : c.getDouble(i);
    }

    public static void close(Cursor c) {
        if (c != null) {
            c.close();
        }
    }
}
