package dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.Database;
import com.torbedor.iReader.tools.LOG;

import java.util.ArrayList;

/**
 * A table of beans T in one of the app's databases: the subclass names the table and its
 * columns, and maps a bean to ContentValues and a cursor row back to a bean.
 */
public abstract class BaseDao<T> {

    /** Why creating or upgrading the table last failed; null when it worked. */
    public String mStrCreateTableError;

    protected abstract Database getDataBase();

    public abstract String getTableName();

    public abstract ArrayList<DBAdapter.Column> getTableColumn();

    protected abstract ContentValues getContentValue(T t);

    protected abstract T getBean(Cursor cursor);

    public abstract long insert(T t);

    public abstract long update(T t);

    public abstract long delete(T t);

    /** Creates the table unless it exists; columns missing from an older table are added. */
    public void createTable() {
        Database db = getDataBase();
        ArrayList<DBAdapter.Column> columns = getTableColumn();
        mStrCreateTableError = null;
        try {
            if (!db.tableIsExist(getTableName())) {
                db.execSQL(DBAdapter.getSQLCreateTable(getTableName(), columns));
                return;
            }
            for (DBAdapter.Column column : columns) {
                if (column.name != null && column.name.length() > 0 && !column.isPrimaryKey()) {
                    db.addColumnIfMissing(getTableName(), column.name, column.type);
                }
            }
        } catch (Exception e) {
            mStrCreateTableError = String.valueOf(e);
            LOG.e(e);
        }
    }
}
