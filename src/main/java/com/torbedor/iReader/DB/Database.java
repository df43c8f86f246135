/*
 * Runs the app's SQL on a database handle that is opened on demand. Every operation goes through
 * db(), which calls the subclass's open() whenever the handle is null or closed, so callers never
 * open it themselves. Inserts, queries, statements and transaction calls pass straight to that
 * handle. The schema helpers look up sqlite_master or a zero-row select before altering a table.
 * close() drops the handle, so the next call opens it again.
 */
package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * The SQL operations that the app's tables and DAOs run on an open SQLite database.
 * Subclasses open the database in open().
 */
public abstract class Database {
    protected SQLiteDatabase mDB;

    /** Opens the database if it is not open yet. */
    public abstract void open();

    /**
     * open() is expected to set mDB; whatever it leaves there is returned as is.
     */
    protected SQLiteDatabase db() {
        if (mDB == null || !mDB.isOpen()) {
            open();
        }
        return mDB;
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db().insert(table, nullColumnHack, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db().update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return db().delete(table, whereClause, whereArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return db().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return db().rawQuery(sql, selectionArgs);
    }

    public Cursor execRawQuery(String sql) {
        return db().rawQuery(sql, null);
    }

    public void execSQL(String sql) {
        db().execSQL(sql);
    }

    public void execSQL(String sql, Object[] bindArgs) {
        db().execSQL(sql, bindArgs);
    }

    public SQLiteStatement compileStatement(String sql) {
        return db().compileStatement(sql);
    }

    /**
     * begin, setTransactionSuccessful and end need the same handle, so close() must not run
     * between them; db() would then open a new handle that has no transaction.
     */
    public void beginTransaction() {
        db().beginTransaction();
    }

    public void setTransactionSuccessful() {
        db().setTransactionSuccessful();
    }

    public void endTransaction() {
        db().endTransaction();
    }

    /** Whether the table exists in the database. */
    public boolean tableIsExist(String table) {
        if (table == null || table.length() == 0) {
            return false;
        }
        Cursor c = null;
        try {
            // The name is bound as an argument, so a count above zero means a table with exactly
            // that name exists.
            c = db().rawQuery("select count(*) from sqlite_master where type='table' and name=?", new String[]{table});
            return c.moveToFirst() && c.getInt(0) > 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public boolean isTBExist(String table) {
        return tableIsExist(table);
    }

    /** Adds the column to the table unless the table has it already. */
    public void addColumnIfMissing(String table, String column, String sqlType) {
        // Calling this twice adds the column only once, and a missing table is left alone.
        if (!tableIsExist(table) || hasColumn(table, column)) {
            return;
        }
        db().execSQL("alter table " + table + " add column " + column + " " + sqlType);
    }

    public boolean hasColumn(String table, String column) {
        Cursor c = null;
        try {
            // With limit 0 the cursor has no rows but still carries the column names, so
            // getColumnIndex gives -1 only for a missing column.
            c = db().rawQuery("select * from " + table + " limit 0", null);
            return c.getColumnIndex(column) >= 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public void close() {
        if (mDB != null && mDB.isOpen()) {
            mDB.close();
        }
        // The handle is set to null even if it was already closed, so db() reopens on the next
        // call.
        mDB = null;
    }
}
