/*
 * Stores ReadChapterTimeInfo rows in the read_chapter_time table of the shared DBAdapter database.
 * The BaseDao overrides cast their Object argument and forward to the typed methods. Lookups
 * filter by type, book id and user name, and single-row lookups add chapter id and formatted date.
 * Database methods catch exceptions and return a sentinel such as -1, 0 or null instead of
 * throwing.
 */
package dortemex;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.Database;
import com.torbedor.iReader.read.statistic.bean.ReadChapterTimeInfo;

import dao.BaseDao;

import java.util.ArrayList;
import java.util.List;

public class ReadChapterTimeDao extends BaseDao {
    private static final String COLUMN_BOOK_ID = "bookid";
    private static final String COLUMN_CHAP_ID = "chapid";
    private static final String COLUMN_DATA = "data";
    private static final String COLUMN_FORMAT_DATE = "formatdate";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_USER_NAME = "username";
    private static final String ID_COLUMN = "";
    private static final String RESERVED_COLUMN_1 = "";
    private static final String RESERVED_COLUMN_2 = "";
    private static final String RESERVED_COLUMN_3 = "";

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialization runs that once.
     */
    private static class ReadChapterTimeDaoHolder {
        private static final ReadChapterTimeDao INSTANCE = new ReadChapterTimeDao();
    }

    @Override
    public long delete(Object obj) {
        // The cast runs outside deleteInfo's try, so a non-ReadChapterTimeInfo argument throws
        // ClassCastException to the caller.
        return deleteInfo((ReadChapterTimeInfo) obj);
    }

    @Override
    protected Object getBean(Cursor cursor) {
        return toBean(cursor);
    }

    @Override
    protected ContentValues getContentValue(Object obj) {
        return toContentValues((ReadChapterTimeInfo) obj);
    }

    @Override
    public long insert(Object obj) {
        return insertInfo((ReadChapterTimeInfo) obj);
    }

    @Override
    public long update(Object obj) {
        return updateInfo((ReadChapterTimeInfo) obj);
    }

    public static ReadChapterTimeDao getInstance() {
        return ReadChapterTimeDaoHolder.INSTANCE;
    }

    @Override
    protected Database getDataBase() {
        return DBAdapter.getInstance();
    }

    @Override
    public ArrayList<DBAdapter.Column> getTableColumn() {
        ArrayList<DBAdapter.Column> columns = new ArrayList<>();
        columns.add(new DBAdapter.Column("", "integer primary key autoincrement"));
        columns.add(new DBAdapter.Column(COLUMN_TYPE, "integer"));
        columns.add(new DBAdapter.Column("username", "text"));
        columns.add(new DBAdapter.Column(COLUMN_BOOK_ID, "integer"));
        columns.add(new DBAdapter.Column(COLUMN_CHAP_ID, "integer"));
        columns.add(new DBAdapter.Column(COLUMN_FORMAT_DATE, "text"));
        columns.add(new DBAdapter.Column("data", "text"));
        columns.add(new DBAdapter.Column("", "text"));
        columns.add(new DBAdapter.Column("", "text"));
        columns.add(new DBAdapter.Column("", "text"));
        return columns;
    }

    /**
     * mId is left out, so updates through updateInfo never change a row's key.
     */
    protected ContentValues toContentValues(ReadChapterTimeInfo info) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TYPE, Integer.valueOf(info.mType));
        values.put("username", info.mUserName);
        values.put(COLUMN_BOOK_ID, Integer.valueOf(info.mBookId));
        values.put(COLUMN_CHAP_ID, Integer.valueOf(info.mChapterId));
        values.put(COLUMN_FORMAT_DATE, info.mFormatDate);
        values.put("data", info.mData);
        return values;
    }

    /**
     * Reads the row at the cursor's current position; any exception is printed and yields null,
     * which queryList skips.
     */
    protected ReadChapterTimeInfo toBean(Cursor cursor) {
        try {
            ReadChapterTimeInfo info = new ReadChapterTimeInfo();
            info.mId = cursor.getInt(cursor.getColumnIndex(""));
            info.mType = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));
            info.mUserName = cursor.getString(cursor.getColumnIndex("username"));
            info.mBookId = cursor.getInt(cursor.getColumnIndex(COLUMN_BOOK_ID));
            info.mChapterId = cursor.getInt(cursor.getColumnIndex(COLUMN_CHAP_ID));
            info.mFormatDate = cursor.getString(cursor.getColumnIndex(COLUMN_FORMAT_DATE));
            info.mData = cursor.getString(cursor.getColumnIndex("data"));
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns what the database insert returns, or -1 after printing any exception.
     */
    public long insertInfo(ReadChapterTimeInfo info) {
        try {
            return getDataBase().insert(getTableName(), null, toContentValues(info));
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns the database's update result; 0 for a null info or when the update throws, with
     * info.mId as the only selection argument.
     */
    public long updateInfo(ReadChapterTimeInfo info) {
        long moved = 0;
        if (info == null) {
            return moved;
        }
        try {
            return (long) getDataBase().update(getTableName(), toContentValues(info), "", new String[]{String.valueOf(info.mId)});
        } catch (Exception ex) {
            ex.printStackTrace();
            return moved;
        }
    }

    /**
     * A null info throws inside the try and returns -1; here the exception is not printed.
     */
    public long deleteInfo(ReadChapterTimeInfo info) {
        try {
            return (long) getDataBase().delete(getTableName(), "", new String[]{String.valueOf(info.mId)});
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * userName and formatDate bind, in that order, to buildChapterWhere's two placeholders;
     * returns the first match or null, and finally closes the cursor on every path.
     */
    public ReadChapterTimeInfo queryOne(int type, int bookId, int chapterId, String userName, String formatDate) {
        ReadChapterTimeInfo bean = null;
        Cursor c = null;
        try {
            c = getDataBase().query(getTableName(), null, buildChapterWhere(type, bookId, chapterId), new String[]{userName, formatDate}, null, null, null);
            if (c != null && c.moveToNext()) {
                bean = toBean(c);
            }
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
            return bean;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Rows come back ordered by chapid; returns null rather than an empty list when nothing
     * matches, and a partly filled list if reading fails midway.
     */
    public List<ReadChapterTimeInfo> queryList(int type, int bookId, String userName) {
        List<ReadChapterTimeInfo> beans = null;
        Cursor c = null;
        try {
            c = getDataBase().query(getTableName(), null, buildTypeBookWhere(type, bookId), new String[]{userName}, null, null, COLUMN_CHAP_ID);
            if (c != null && c.getCount() > 0) {
                beans = new ArrayList();
                while (c.moveToNext()) {
                    ReadChapterTimeInfo bean = toBean(c);
                    if (bean != null) {
                        beans.add(bean);
                    }
                }
            }
            return beans;
        } catch (Exception e) {
            e.printStackTrace();
            return beans;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Returns the number of rows the database reports deleted, or 0 if the delete throws.
     */
    public int deleteByKey(int type, int bookId, String userName) {
        try {
            return getDataBase().delete(getTableName(), buildTypeBookWhere(type, bookId), new String[]{userName});
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * type and bookId are inlined as integers and only username is bound; e.g. type 1, book 42
     * gives "type=1 and bookid=42 and username=?".
     */
    private String buildTypeBookWhere(int type, int bookId) {
        return "type=" + type + " and " + COLUMN_BOOK_ID + "=" + bookId + " and " + "username" + "=?";
    }

    /**
     * Adds chapid inline and formatdate as a second placeholder, so the bound order is username
     * then formatdate.
     */
    private String buildChapterWhere(int type, int bookId, int chapterId) {
        return "type=" + type + " and " + COLUMN_BOOK_ID + "=" + bookId + " and " + COLUMN_CHAP_ID + "=" + chapterId + " and " + "username" + "=? and " + COLUMN_FORMAT_DATE + "=?";
    }

    @Override
    public String getTableName() {
        return "read_chapter_time";
    }
}
