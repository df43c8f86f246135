/*
 * Keeps reading-count records in the readcount table and offers insert, update, delete and query
 * helpers over it. The overridden BaseDao hooks for mapping, insert, update and delete route to
 * toContentValues, fromCursor and the *Info methods, so both entry paths share one column mapping.
 * insertInfo works as an upsert by trying updateInfo first. Queries and bulk deletes filter by
 * type, book id and user name, with the name bound as an argument. Several methods catch their
 * exceptions and leave a failure text in a lastXxxError field instead of throwing.
 */
package app.readcount;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.Database;
import com.torbedor.iReader.read.statistic.bean.ReadCountInfo;
import com.torbedor.iReader.tools.Util;

import dao.BaseDao;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ReadCountDao extends BaseDao<ReadCountInfo> {
    /**
     * Column names are shared by the schema in getTableColumn, the ContentValues mapping, the
     * cursor reads and the hand-built where clauses, so renaming one here changes all of them
     * together.
     */
    private static final String ID_COLUMN = "id";
    private static final String TYPE_COLUMN = "type";
    private static final String USERNAME_COLUMN = "username";
    private static final String BOOK_ID_COLUMN = "bookid";
    private static final String CHAPTER_ID_COLUMN = "chapid";
    private static final String CHAPTER_WORD_COUNT_COLUMN = "chap_wordcount";
    private static final String DATA_COLUMN = "data";
    private static final String EXT1_COLUMN = "ext1";
    private static final String EXT2_COLUMN = "ext2";
    private static final String EXT3_COLUMN = "ext3";
    /**
     * Each field holds the Util.getThrowableInfo text for the last insertInfo, updateInfo or
     * queryInfoList call and is reset to null when that method starts, so null after a call means
     * no exception was caught.
     */
    public String lastInsertError;
    public String lastUpdateError;
    public String lastQueryError;

    /**
     * INSTANCE is built on the first getInstance call, when the JVM initializes this nested class,
     * and that happens once. getInstance always returns that object, but the public constructor
     * still allows other instances.
     */
    private static class SingletonHolder {
        private static final ReadCountDao INSTANCE = new ReadCountDao();
    }

    public static ReadCountDao getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Every construction, including the singleton's, runs createTable before the object is used.
     */
    public ReadCountDao() {
        createTable();
    }

    @Override
    protected Database getDataBase() {
        return DBAdapter.getInstance();
    }

    @Override
    public String getTableName() {
        return "readcount";
    }

    @Override
    public ArrayList<DBAdapter.Column> getTableColumn() {
        // The database assigns the id as an autoincrement key. The columns ext1 to ext3 are
        // declared here, but toContentValues never writes them and fromCursor never reads them.
        ArrayList<DBAdapter.Column> columns = new ArrayList();
        columns.add(new DBAdapter.Column(ID_COLUMN, "integer primary key autoincrement"));
        columns.add(new DBAdapter.Column(TYPE_COLUMN, "integer"));
        columns.add(new DBAdapter.Column(USERNAME_COLUMN, "text"));
        columns.add(new DBAdapter.Column(BOOK_ID_COLUMN, "integer"));
        columns.add(new DBAdapter.Column(CHAPTER_ID_COLUMN, "integer"));
        columns.add(new DBAdapter.Column(CHAPTER_WORD_COUNT_COLUMN, "integer"));
        columns.add(new DBAdapter.Column(DATA_COLUMN, "text"));
        columns.add(new DBAdapter.Column(EXT1_COLUMN, "text"));
        columns.add(new DBAdapter.Column(EXT2_COLUMN, "text"));
        columns.add(new DBAdapter.Column(EXT3_COLUMN, "text"));
        return columns;
    }

    @Override
    protected ContentValues getContentValue(ReadCountInfo info) {
        return toContentValues(info);
    }

    @Override
    protected ReadCountInfo getBean(Cursor cursor) {
        return fromCursor(cursor);
    }

    /**
     * Every field except mId is mapped. Inserts therefore let the autoincrement key choose the id,
     * updates never change a row's id, and the ext columns are left out.
     */
    protected ContentValues toContentValues(ReadCountInfo info) {
        ContentValues values = new ContentValues();
        values.put(TYPE_COLUMN, Integer.valueOf(info.mType));
        values.put(USERNAME_COLUMN, info.mUserName);
        values.put(BOOK_ID_COLUMN, Integer.valueOf(info.mBookId));
        values.put(CHAPTER_ID_COLUMN, Integer.valueOf(info.mChapId));
        values.put(CHAPTER_WORD_COUNT_COLUMN, Integer.valueOf(info.mChapWordCount));
        values.put(DATA_COLUMN, info.mData);
        return values;
    }

    /**
     * Reads the row at the cursor's current position. Any exception is caught and turns into null,
     * which queryInfoList skips and queryInfo returns as is.
     */
    protected ReadCountInfo fromCursor(Cursor cursor) {
        try {
            ReadCountInfo info = new ReadCountInfo();
            info.mId = cursor.getInt(cursor.getColumnIndex(ID_COLUMN));
            info.mType = cursor.getInt(cursor.getColumnIndex(TYPE_COLUMN));
            info.mUserName = cursor.getString(cursor.getColumnIndex(USERNAME_COLUMN));
            info.mBookId = cursor.getInt(cursor.getColumnIndex(BOOK_ID_COLUMN));
            info.mChapId = cursor.getInt(cursor.getColumnIndex(CHAPTER_ID_COLUMN));
            info.mChapWordCount = cursor.getInt(cursor.getColumnIndex(CHAPTER_WORD_COUNT_COLUMN));
            info.mData = cursor.getString(cursor.getColumnIndex(DATA_COLUMN));
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public long insert(ReadCountInfo info) {
        return insertInfo(info);
    }

    /**
     * Upserts by trying updateInfo on info.mId first and inserting a new row only when that
     * changed zero rows. Because updateInfo also returns 0 when it throws, a failed update leads
     * to an insert attempt. The return value is the new row id, or -1 when an existing row was
     * updated or an exception was caught. Example: a null info gets 0 from updateInfo, then
     * toContentValues throws inside the try, so lastInsertError is set and -1 is returned.
     */
    public long insertInfo(ReadCountInfo info) {
        lastInsertError = null;
        long result = -1;

        try {
            long rows = updateInfo(info);
            if (rows == 0) {
                result = getDataBase().insert(getTableName(), null, toContentValues(info));
            }
        } catch (Exception e) {
            lastInsertError = Util.getThrowableInfo(e);
        }

        return result;
    }

    @Override
    public long update(ReadCountInfo info) {
        return updateInfo(info);
    }

    /**
     * Matches on id alone, so type, user, book and chapter are all overwritten from info. The row
     * count is returned, and 0 means no row had that id, info was null, or the update threw.
     */
    public long updateInfo(ReadCountInfo info) {
        long rows = 0;

        // A null info returns before lastUpdateError is cleared, so in that case the field keeps
        // the previous call's value.
        if (info == null) {
            return 0;
        }

        lastUpdateError = null;

        try {
            rows = getDataBase().update(getTableName(), toContentValues(info), "id=?", new String[]{String.valueOf(info.mId)});
        } catch (Exception e) {
            lastUpdateError = Util.getThrowableInfo(e);
        }

        return rows;
    }

    @Override
    public long delete(ReadCountInfo info) {
        return deleteInfo(info);
    }

    /**
     * Deletes by id and returns the row count, or -1 if the call threw. A null info fails on
     * info.mId inside the try and also yields -1.
     */
    public long deleteInfo(ReadCountInfo info) {
        long result = -1;
        try {
            result = getDataBase().delete(getTableName(), "id=?", new String[]{String.valueOf(info.mId)});
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Returns the first row that matches type, book, user and chapter, and reads no others even
     * when duplicates exist. It returns null when nothing matches, the cursor is null, or the
     * query or mapping fails, and the cursor is closed in every case.
     */
    public ReadCountInfo queryInfo(int type, int bookId, String userName, int chapterId) {
        ReadCountInfo result = null;
        Cursor cursor = null;
        try {
            cursor = getDataBase().query(getTableName(), null, buildChapterWhere(type, bookId, chapterId), new String[]{userName}, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                result = fromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns every row for one type, book and user. It returns null, not an empty list, when
     * nothing matches or the query throws, and rows that fromCursor cannot map are dropped.
     */
    public List<ReadCountInfo> queryInfoList(int type, int bookId, String userName) {
        List<ReadCountInfo> result = null;
        Cursor cursor = null;

        lastQueryError = null;
        try {
            cursor = getDataBase().query(getTableName(), null, buildUserBookWhere(type, bookId), new String[]{userName}, null, null, null);
            // Checking getCount means an empty result leaves result null instead of creating an
            // empty list.
            if (cursor != null && cursor.getCount() > 0) {
                result = new ArrayList();

                while (cursor.moveToNext()) {
                    ReadCountInfo info = fromCursor(cursor);
                    if (info != null) {
                        result.add(info);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            lastQueryError = Util.getThrowableInfo(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Deletes every row for the type, book and user and returns how many were removed. A return of
     * 0 also covers an exception, which is only printed.
     */
    public int deleteByBook(int type, int bookId, String userName) {
        int result = 0;

        try {
            result = getDataBase().delete(getTableName(), buildUserBookWhere(type, bookId), new String[]{userName});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Type and book id are ints concatenated into the SQL, while the user name stays a ?
     * placeholder that the caller binds. Example: type 1 and book 42 give type=1 and bookid=42 and
     * username=?.
     */
    private String buildUserBookWhere(int type, int bookId) {
        return TYPE_COLUMN + "=" + type + " and " + BOOK_ID_COLUMN + "=" + bookId + " and " + USERNAME_COLUMN + "=?";
    }

    /**
     * Uses the same filter narrowed to one chapter. The single ? is still the user name, so
     * callers pass exactly one bind argument.
     */
    private String buildChapterWhere(int type, int bookId, int chapterId) {
        return TYPE_COLUMN + "=" + type + " and " + BOOK_ID_COLUMN + "=" + bookId + " and " + USERNAME_COLUMN + "=?" + " and " + CHAPTER_ID_COLUMN + "=" + chapterId;
    }

    public Set<Integer> queryBookIds(int type, String userName) {
        Set<Integer> bookIds = null;
        Cursor cursor = null;

        // The raw query takes no bind arguments, so quotes in the name are doubled for the SQL literal
        StringBuilder sql = new StringBuilder();
        // Example: type 2 and the name a'b produce select bookid from readcount where type=2 and
        // username='a''b'.
        sql.append("select ").append(BOOK_ID_COLUMN).append(" from ").append(getTableName())
                .append(" where ").append(TYPE_COLUMN).append("=").append(type)
                .append(" and ").append(USERNAME_COLUMN).append("='").append(String.valueOf(userName).replace("'", "''")).append("'");

        try {
            cursor = getDataBase().execRawQuery(sql.toString());

            if (cursor != null && cursor.getCount() > 0) {
                bookIds = new HashSet();

                while (cursor.moveToNext()) {
                    int bookId = cursor.getInt(cursor.getColumnIndex(BOOK_ID_COLUMN));
                    // Ids of 0 or below are skipped, and the HashSet drops repeats, so a book with
                    // many rows appears once. The result is null when no rows come back or the
                    // query throws.
                    if (bookId > 0) {
                        bookIds.add(bookId);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return bookIds;
    }
}
