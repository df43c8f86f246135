/*
 * Stores per-user reading-time rows (type, book id, user name, formatted date, data string) in the
 * readtime table and converts them to and from ReadTimeInfo. BaseDao's generic insert, update,
 * delete and cursor hooks hand off to the typed methods here, which share toContentValues and
 * fromCursor. addInfo tries an update by id and inserts only when that reports zero, keeping
 * failure text in public fields instead of throwing. Queries filter by type, book id and user,
 * sometimes also date, and return null rather than an empty result when nothing matches.
 */
package app.readcount;

import android.content.ContentValues;
import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.statistic.bean.ReadTimeInfo;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dao.BaseDao;

public class ReadTimeDao extends BaseDao {
	
	private final static String idColumn       =  "id";
	private final static String USER_NAME      =  "username";
	private final static String TYPE           =  "type";
	private final static String BOOK_ID        =  "bookid";
	private final static String FORMAT_DATE    =  "formatdate";
	private final static String DATA           =  "data";

	/**
	 * getTableColumn declares these three columns, but nothing in this class writes or reads them.
	 */
	private final static String extraColumn1   =  "ext1";
	private final static String extraColumn2   =  "ext2";
	private final static String extraColumn3   =  "ext3";
	
	/**
	 * Failure text from the last addInfo or updateInfo call, reset to null as each call starts.
	 */
	public String insertError;
	public String updateError;
	/**读书信息dao单例对象**/
	public static ReadTimeDao getInstance(){
		return InstanceHolder.INSTANCE;
	};
	public ReadTimeDao() {
		createTable();
	}
	
	@Override
	public String getTableName() {
		return "readtime";
	}

	@Override
	protected com.torbedor.iReader.DB.BaseDBAdapter getDataBase(){
		return DBAdapter.getInstance();
	}
	
	@Override
	public ArrayList<DBAdapter.ColumnDef> getTableColumn(){
		ArrayList<DBAdapter.ColumnDef> columns = new ArrayList<DBAdapter.ColumnDef>();
		columns.add(new DBAdapter.ColumnDef(idColumn, "integer primary key autoincrement"));
		columns.add(new DBAdapter.ColumnDef(TYPE, "integer"));
		columns.add(new DBAdapter.ColumnDef(USER_NAME, "text"));
		columns.add(new DBAdapter.ColumnDef(BOOK_ID, "integer"));
		columns.add(new DBAdapter.ColumnDef(FORMAT_DATE, "text"));
		columns.add(new DBAdapter.ColumnDef(DATA, "text"));
		columns.add(new DBAdapter.ColumnDef(extraColumn1, "text"));
		columns.add(new DBAdapter.ColumnDef(extraColumn2, "text"));
		columns.add(new DBAdapter.ColumnDef(extraColumn3, "text"));
		return columns;
		
	}
	
	@Override
	protected Object getBean(Cursor c) {
		return fromCursor(c);
	}

	@Override
	protected ContentValues getContentValue(Object obj) {
		ReadTimeInfo readInfo = (ReadTimeInfo) obj;
		return toContentValues(readInfo);
	}

	/**
	 * These overrides cast to ReadTimeInfo, so any other object throws ClassCastException before
	 * reaching the typed method.
	 */
	@Override
	public long insert(Object obj) {
		ReadTimeInfo info = (ReadTimeInfo) obj;
		return addInfo(info);
	}

	@Override
	public long update(Object obj) {
		ReadTimeInfo info = (ReadTimeInfo) obj;
		return updateInfo(info);
	}

	@Override
	public long delete(Object obj) {
		ReadTimeInfo info = (ReadTimeInfo) obj;
		return deleteInfo(info);
	}

	/**实现自动Synchronized**/
	private static class InstanceHolder {
		/**
		 * The JVM initializes this holder once, on the first getInstance call, even with
		 * concurrent callers.
		 */
		private static final ReadTimeDao INSTANCE = new ReadTimeDao();
	}

	protected ContentValues toContentValues(ReadTimeInfo info) {
		// ext1 to ext3 are never put, so an update keeps their stored values and an insert leaves
		// them null.
		ContentValues contentValues = new ContentValues();
		// ContentValue.put(with out primary key)
		contentValues.put(TYPE, info.mType);
		contentValues.put(USER_NAME, info.mUserName);
		contentValues.put(BOOK_ID, info.mBookId);
		contentValues.put(FORMAT_DATE, info.mFormatDate);
		contentValues.put(DATA, info.mData);
		return contentValues;
	}

	protected ReadTimeInfo fromCursor(Cursor cursor) {
		// Any exception while reading a column lands in the catch, so the caller gets null rather
		// than a half-filled bean.
		try {
			ReadTimeInfo info = new ReadTimeInfo();
			info.mId = cursor.getInt(cursor.getColumnIndex(idColumn));
			info.mType = cursor.getInt(cursor.getColumnIndex(TYPE));
			info.mUserName = cursor.getString(cursor.getColumnIndex(USER_NAME));
			info.mBookId = cursor.getInt(cursor.getColumnIndex(BOOK_ID));
			info.mFormatDate = cursor.getString(cursor.getColumnIndex(FORMAT_DATE));
			info.mData = cursor.getString(cursor.getColumnIndex(DATA));
			return info;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** 如果数据库中已经存在该条阅读时间信息，则更新，否则插入 **/
	public long addInfo(ReadTimeInfo info) {
		// Example: an info whose mId matches no row makes updateInfo return 0, so it is inserted
		// and the insert result returned; an info matching an existing id is updated and -1 comes
		// back, the same as a failed insert.
		insertError = null;
		long id = -1;
		try {
			// updateInfo swallows its own errors and returns 0, so a failed update also falls
			// through to an insert; a null info fails in toContentValues and ends up in
			// insertError.
			if (updateInfo(info) == 0) {
				id = getDataBase().insert(getTableName(), null, toContentValues(info));
			}
		} catch (Exception e) {
			insertError = Util.getThrowableInfo(e);
		}
		return id;
	}

	public long updateInfo(ReadTimeInfo info) {
		// Returns before updateError is reset, so an earlier error text stays in place.
		if (info == null)
			return 0;

		long id = 0;
		updateError = null;
		try {
			// Matches on id only; every other stored column is overwritten from info.
			id = getDataBase().update(getTableName(), toContentValues(info), idColumn + "=?", new String[] { String.valueOf(info.mId) });
		} catch (Exception e) {
			updateError = Util.getThrowableInfo(e);
		}
		return id;
	}

	/** 删除数据库中的记录 **/
	public long deleteInfo(ReadTimeInfo info) {
		// Any failure, including a null info, is swallowed and yields -1 without setting an error
		// field.
		long id = -1;
		try {
			id = getDataBase().delete(getTableName(), idColumn + "=?", new String[] { String.valueOf(info.mId) });
		} catch (Exception e) {}
		return id;
	}

	/** 查询某种类型的数据数据库中的记录数 **/
	public int countRecords(int type,int bookId,String userName) {
		// type and bookId are ints and go straight into the SQL; the user name is quoted with each
		// single quote doubled, so it's becomes 'it''s'.
		StringBuilder strSql = new StringBuilder();
		strSql.append("select count(*) from ");
		strSql.append(getTableName()).append(" where ").append(TYPE)
			.append("=").append(type).append(" and ")
			.append(BOOK_ID).append("=").append(bookId).append(" and ")
			.append(USER_NAME).append("='").append(String.valueOf(userName).replace("'", "''")).append("'");
		Cursor c = null;
		try {
			c = getDataBase().execRawQuery(strSql.toString());
			if (c != null && c.moveToNext())
				return c.getInt(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// count(*) always yields a row, so -1 means the query threw or gave no cursor.
		return -1;
	}
	
	public ReadTimeInfo queryInfo(int type,int bookId,String userName, String formatData) {
		ReadTimeInfo info = null;
		Cursor cursor = null;
		try {
			// The selection args fill the username and formatdate placeholders in that order; only
			// the first matching row is read, and null comes back when none matches or the query
			// fails.
			cursor = getDataBase().query(getTableName(), null, whereTypeBookAndUserDate(type, bookId), new String[] { userName, formatData }, null, null, null);
			if (cursor != null && cursor.moveToNext()) {
				info = fromCursor(cursor);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return info;
	}

	/** 查询某使用者的所有某类型该书的阅读信息 **/
	public List<ReadTimeInfo> queryInfoList(int type,int bookId,String userName) {
		List<ReadTimeInfo> lists = null;
		Cursor cursor = null;
		try {
			// null, not an empty list, when nothing matches or the query fails; rows fromCursor
			// cannot read are skipped.
			cursor = getDataBase().query(getTableName(), null, whereTypeAndBook(type, bookId), new String[] { userName }, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				lists = new ArrayList<ReadTimeInfo>();
				while (cursor.moveToNext()) {
					ReadTimeInfo info = fromCursor(cursor);
					if (info != null) {
						lists.add(info);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return lists;
	}
	
    public int deleteRecords(int type,int bookId,String userName) {
    	int nReturn = 0;
    	try {
    		// Same filter as queryInfoList; 0 on failure.
    		nReturn = getDataBase().delete(getTableName(),
					whereTypeAndBook(type, bookId),
					new String[] { userName });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return nReturn;
    }
	
    /**
     * The clause ends with a username placeholder, so callers pass the user name as the only
     * selection arg.
     */
    private String whereTypeAndBook(int type,int bookId){
    	StringBuilder sb = new StringBuilder();
    	sb.append(TYPE).append("=").append(type).append(" and ")
    		.append(BOOK_ID).append("=").append(bookId).append(" and ")
    		.append(USER_NAME).append("=?");
    	return sb.toString();
    }
    
    /**
     * Placeholder order is username then formatdate, which queryInfo's argument array follows.
     */
    private String whereTypeBookAndUserDate(int type,int bookId){
		StringBuilder sb = new StringBuilder();
		sb.append(TYPE).append("=").append(type).append(" and ")
				.append(BOOK_ID).append("=").append(bookId)
				.append(" and ")
				.append(USER_NAME).append("=?")
				.append(" and ")
				.append(FORMAT_DATE).append("=?");
		return sb.toString();
    }
    
    /**
     * 根据类型和用户 查找所有BookId
     * @param type
     * @param userName
     */
    public Set<Integer> getBookIds(int type, String userName){
		// One book id per row, so the set merges a book stored under several dates; ids of 0 or
		// less are dropped, and failures are swallowed silently, leaving null.
		Set<Integer> ids = null;
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append("select ").append(BOOK_ID).append(" from ").append(getTableName()).append(" where ");
		strBuilder.append(TYPE).append("=").append(type);
		strBuilder.append(" and ").append(USER_NAME).append("=").append("'").append(String.valueOf(userName).replace("'", "''")).append("'");
		Cursor cursor = null;
		try {
			cursor = getDataBase().execRawQuery(strBuilder.toString());
			if (cursor != null && cursor.getCount() > 0) {
				ids = new HashSet<Integer>();
				while (cursor.moveToNext()) {
					int bookId = cursor.getInt(cursor.getColumnIndex(BOOK_ID));
					if (bookId > 0) {
						ids.add(bookId);
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return ids;
    }


    /**
     * The book ids of the user in the given statistics table (readtime or readcount), by read type;
     * null when the table holds none.
     */
    public static Map<Integer, Set<Integer>> queryIdMap(String tableName, String userName) {
		Map<Integer, Set<Integer>> map = null;
		Cursor cursor = null;
		try {
			// The projection order fixes the positions read below: 0 is type, 1 is bookid; any
			// table with these columns works.
			cursor = DBAdapter.getInstance().query(tableName, new String[] { TYPE, BOOK_ID },
					USER_NAME + "=?", new String[] { String.valueOf(userName) }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				int bookId = cursor.getInt(1);
				// Non-positive ids are skipped before the map exists, so a table holding only such
				// ids still yields null.
				if (bookId <= 0) {
					continue;
				}
				if (map == null) {
					map = new HashMap<Integer, Set<Integer>>();
				}
				int type = cursor.getInt(0);
				Set<Integer> ids = map.get(type);
				if (ids == null) {
					ids = new HashSet<Integer>();
					map.put(type, ids);
				}
				ids.add(bookId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
    }
}
