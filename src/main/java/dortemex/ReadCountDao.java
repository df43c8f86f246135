/*
 * Stores ReadCountInfo rows, including a chapter word count, in the readcount table of the shared
 * DBAdapter database, with typed methods behind the BaseDao overrides and filters on type, book id
 * and user name. insertInfo acts as an upsert: it first tries updateInfo by mId and inserts only
 * when no row changed. Insert and update failures are kept as text in lastInsertError and
 * lastUpdateError instead of being printed, so callers read those fields after the call.
 */
package dortemex;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.Database;
import com.torbedor.iReader.read.statistic.bean.ReadCountInfo;
import com.torbedor.iReader.tools.Util;

import dao.BaseDao;

import java.util.ArrayList;
import java.util.List;

public class ReadCountDao extends BaseDao {
    private static final String COLUMN_BOOK_ID = "bookid";
    private static final String COLUMN_CHAP_ID = "chapid";
    private static final String COLUMN_CHAP_WORD_COUNT = "chap_wordcount";
    private static final String COLUMN_TYPE = "type";
    private static final String COLUMN_USER_NAME = "username";
    private static final String ID_COLUMN = "";
    private static final String RESERVED_COLUMN_1 = "";
    private static final String RESERVED_COLUMN_2 = "";
    private static final String RESERVED_COLUMN_3 = "";
    private static final String RESERVED_COLUMN_4 = "";
    /**
     * Reset to null at the start of each insertInfo and set to the exception text if that insert
     * fails; shared by every caller of the getInstance instance.
     */
    public String lastInsertError;
    /**
     * Reset by each updateInfo with a non-null info, including the one insertInfo makes first, and
     * set to the exception text if the update throws.
     */
    public String lastUpdateError;

    private static class ReadCountDaoHolder {
        private static final ReadCountDao INSTANCE = new ReadCountDao();
    }

    @Override
    public long delete(Object obj) {
        return deleteInfo((ReadCountInfo) obj);
    }

    @Override
    protected Object getBean(Cursor cursor) {
        return toBean(cursor);
    }

    @Override
    protected ContentValues getContentValue(Object obj) {
        return toContentValues((ReadCountInfo) obj);
    }

    @Override
    public long insert(Object obj) {
        return insertInfo((ReadCountInfo) obj);
    }

    @Override
    public long update(Object obj) {
        return updateInfo((ReadCountInfo) obj);
    }

    public static ReadCountDao getInstance() {
        return ReadCountDaoHolder.INSTANCE;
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
        columns.add(new DBAdapter.Column(COLUMN_CHAP_WORD_COUNT, "integer"));
        columns.add(new DBAdapter.Column("data", "text"));
        columns.add(new DBAdapter.Column("", "text"));
        columns.add(new DBAdapter.Column("", "text"));
        columns.add(new DBAdapter.Column("", "text"));
        return columns;
    }

    /**
     * mId is omitted, so an update through updateInfo keeps the row's key.
     */
    protected ContentValues toContentValues(ReadCountInfo info) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TYPE, Integer.valueOf(info.mType));
        values.put("username", info.mUserName);
        values.put(COLUMN_BOOK_ID, Integer.valueOf(info.mBookId));
        values.put(COLUMN_CHAP_ID, Integer.valueOf(info.mChapId));
        values.put(COLUMN_CHAP_WORD_COUNT, Integer.valueOf(info.mChapWordCount));
        values.put("data", info.mData);
        return values;
    }

    /**
     * Any exception while reading columns is printed and gives null, which queryList skips.
     */
    protected ReadCountInfo toBean(Cursor cursor) {
        try {
            ReadCountInfo info = new ReadCountInfo();
            info.mId = cursor.getInt(cursor.getColumnIndex(""));
            info.mType = cursor.getInt(cursor.getColumnIndex(COLUMN_TYPE));
            info.mUserName = cursor.getString(cursor.getColumnIndex("username"));
            info.mBookId = cursor.getInt(cursor.getColumnIndex(COLUMN_BOOK_ID));
            info.mChapId = cursor.getInt(cursor.getColumnIndex(COLUMN_CHAP_ID));
            info.mChapWordCount = cursor.getInt(cursor.getColumnIndex(COLUMN_CHAP_WORD_COUNT));
            info.mData = cursor.getString(cursor.getColumnIndex("data"));
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns -1 both when the insert throws and when updateInfo changed a row; e.g. if updateInfo
     * reports 1 row for an existing mId, no insert happens and the result is -1. A null info makes
     * updateInfo return 0, then toContentValues throws and lastInsertError is set.
     */
    public long insertInfo(ReadCountInfo info) {
        this.lastInsertError = null;
        long moved = -1;
        try {
            if (updateInfo(info) == 0) {
                moved = getDataBase().insert(getTableName(), null, toContentValues(info));
            }
        } catch (Exception e) {
            this.lastInsertError = Util.getThrowableInfo(e);
        }
        return moved;
    }

    /**
     * Returns the database's update result, or 0 for a null info (lastUpdateError left untouched)
     * or when the update throws.
     */
    public long updateInfo(ReadCountInfo info) {
        long moved = 0;
        if (info == null) {
            return moved;
        }
        this.lastUpdateError = null;
        try {
            return (long) getDataBase().update(getTableName(), toContentValues(info), "", new String[]{String.valueOf(info.mId)});
        } catch (Exception e) {
            this.lastUpdateError = Util.getThrowableInfo(e);
            return moved;
        }
    }

    /**
     * A null info throws inside the try and returns -1; the exception is neither printed nor
     * recorded.
     */
    public long deleteInfo(ReadCountInfo info) {
        try {
            return (long) getDataBase().delete(getTableName(), "", new String[]{String.valueOf(info.mId)});
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Only userName is bound, since chapterId is inlined; returns the first match or null, and
     * closes the cursor on every path.
     */
    public ReadCountInfo queryOne(int type, int bookId, String userName, int chapterId) {
        ReadCountInfo bean = null;
        Cursor cursor = null;
        try {
            cursor = getDataBase().query(getTableName(), null, buildChapterWhere(type, bookId, chapterId), new String[]{userName}, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                bean = toBean(cursor);
            }
            return bean;
        } catch (Exception e) {
            e.printStackTrace();
            return bean;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * No ordering is passed, so rows come in the database's own order; returns null rather than an
     * empty list when nothing matches, and a partial list if reading fails midway.
     */
    public List<ReadCountInfo> queryList(int type, int bookId, String userName) {
        List<ReadCountInfo> beans = null;
        Cursor cursor = null;
        try {
            cursor = getDataBase().query(getTableName(), null, buildTypeBookWhere(type, bookId), new String[]{userName}, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                beans = new ArrayList();
                while (cursor.moveToNext()) {
                    ReadCountInfo bean = toBean(cursor);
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
            if (cursor != null) {
                cursor.close();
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

    private String buildTypeBookWhere(int type, int bookId) {
        return "type=" + type + " and " + COLUMN_BOOK_ID + "=" + bookId + " and " + "username" + "=?";
    }

    /**
     * The username placeholder comes before the inlined chapid; e.g. type 0, book 42, chapter 3
     * gives "type=0 and bookid=42 and username=? and chapid=3".
     */
    private String buildChapterWhere(int type, int bookId, int chapterId) {
        return "type=" + type + " and " + COLUMN_BOOK_ID + "=" + bookId + " and " + "username" + "=? and " + COLUMN_CHAP_ID + "=" + chapterId;
    }

    @Override
    public String getTableName() {
        return "readcount";
    }
}
