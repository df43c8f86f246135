package table;

import android.database.sqlite.SQLiteDatabase;

import com.torbedor.iReader.DB.BaseDBAdapter;

/**
 * The database of cached book data (bookcache.db), apart from the shelf database so that it can
 * be dropped whole. init opens it at start-up; the DAOs that keep data there make their tables.
 */
public class BookCacheDb extends BaseDBAdapter {
    private static final BookCacheDb INSTANCE = new BookCacheDb();

    private BookCacheDb() {
    }

    public static BookCacheDb getInstance() {
        return INSTANCE;
    }

    @Override
    protected String getDatabaseName() {
        return "bookcache.db";
    }

    @Override
    protected int getDatabaseVersion() {
        return 1;
    }

    @Override
    protected void createTables(SQLiteDatabase db) {
    }
}
