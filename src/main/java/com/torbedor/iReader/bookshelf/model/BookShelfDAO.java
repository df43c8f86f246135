/*
 * Loads the visible bookshelf from the local database into an in-memory list of BookHolder
 * objects. queryAll runs one SQL join of shelfitem, booklist and extra, then passes each row to
 * createBookHolder, which copies columns into a holder and attaches a read state. Column positions
 * are kept in static fields shared by all calls. They are filled from the first row ever mapped
 * and reused for every later cursor, so any cursor mapped here must have the same column layout as
 * the query in queryAll.
 */
package com.torbedor.iReader.bookshelf.model;

import android.database.Cursor;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.bookshelf.item.BookStatus;
import com.torbedor.iReader.tools.Util;

import java.util.concurrent.CopyOnWriteArrayList;

public class BookShelfDAO {       
	/**
	 * Cached cursor column position; -1 means not yet resolved. createBookHolder tests only this
	 * field to decide whether to resolve all of the positions at once, so it must stay the last
	 * one left at -1.
	 */
	private static int INDEX_KEY_ID_AS = -1; //id as
	private static int INDEX_KEY_BOOK_NAME = -1; //bookname
	private static int INDEX_KEY_BOOK_TYPE = -1;
	private static int INDEX_KEY_BOOK_COVER_USE_DEF = -1; //使用默认封面标记
	private static int INDEX_KEY_BOOK_COVER_PATH = -1;
	private static int INDEX_KEY_BOOK_PATH = -1;
	private static int INDEX_KEY_BOOK_ID = -1;
	private static int INDEX_KEY_BOOK_NEW_CHAP_COUNT = -1; //更新章节数
	private static int INDEX_KEY_BOOK_AUTHOR = -1;
	private static int INDEX_KEY_BOOK_READ_SUMMARY = -1;
	private static int INDEX_KEY_BOOK_READ_POSITION = -1;
	private static int INDEX_KEY_BOOK_READ_PERCENT = -1;
	private static int INDEX_KEY_BOOK_CLASS = -1; //所属分类
	private static int INDEX_KEY_SHELF_ITEM_ORDER = -1; //在所有书中的位置
	private static int INDEX_KEY_SHELF_ITEM_ORDER_IN_FOLDER = -1; //在文件夹中的位置
	private static int INDEX_KEY_BOOK_DOWN_TOTAL_SIZE = -1; //下载总大小
	private static int INDEX_KEY_BOOK_EXT_TXT3 = -1; //全拼
	private static int INDEX_KEY_BOOK_EXT_TXT2 = -1; //最后一次恢复书架时间
	private static int INDEX_KEY_BOOK_EXT_INT1 = -1; //bookSource
	private static int INDEX_KEY_BOOK_CHARSET = -1; //编码
	private static int INDEX_KEY_BOOK_PINYIN = -1; //拼音
	private static int INDEX_KEY_BOOK_READ_LAST_TIME = -1; //阅读最后时间
	private static int INDEX_KEY_BOOK_READ_ZOOM = -1; //阅读ZOOM
	private static int INDEX_KEY_BOOK_READ_OFFSET_X = -1; //offsetX
	private static int INDEX_KEY_BOOK_READ_OFFSET_Y = -1; //offsetY
	private static int INDEX_KEY_BOOK_ISBN = -1;
	private static int INDEX_KEY_BOOK_PUBLISHER = -1;
	private static int INDEX_KEY_BOOK_PUBLISH_Date = -1;
	private static int INDEX_KEY_BOOK_TAGS = -1;
	private static int INDEX_KEY_BOOK_DOWN_STATUS = -1;
	private static int INDEX_KEY_BOOK_DOWN_URL = -1;
	private static int INDEX_KEY_BOOK_SHELF_CAN_DEL = -1; //是否可删除
	private static int INDEX_KEY_BOOK_SHELF_WEIGHT = -1; //排序权重
	private static int INDEX_KEY_BOOK_SHELF_HIDE = -1; //是否在书架上隐藏
	private static int INDEX_KEY_BOOK_AUTO_ORDER = -1;
	private static int INDEX_KEY_BOOK_STATUS= -1; //完结状态
	private static int INDEX_KEY_BOOK_READ_TOTAL_TIME= -1;
	private static int INDEX_KEY_EXT_TXT1 = -1; //最后一次上传书架时间
	private static int INDEX_KEY_EXTRA_BOOK_AUTHOR = -1;
	private static int INDEX_KEY_EXTRA_BOOK_TRANSLATOR = -1;
	private static int INDEX_KEY_EXTRA_BOOK_PLAYER = -1;
	
	/**
	 * Returns shelf rows in ascending shelfItemOrder, skipping shelfItemType 3 and 4 and the order
	 * value 100000000. Returns an empty list when the cursor is null. If rawQuery throws, the list
	 * has not been created yet and null is returned. An exception during iteration returns the
	 * rows gathered so far.
	 */
	public static CopyOnWriteArrayList<BookHolder> queryAll(){
		Cursor c = null;
		CopyOnWriteArrayList<BookHolder> arrBook = null;
		try {
			// Left joins keep shelf items that have no matching booklist or extra row. The extra
			// author is aliased to extra_author so it does not collide with booklist's author
			// column, and createBookHolder looks it up by that alias.
			String sql = "select x.*,y.*,z.author as extra_author, z.translatorJson, z.player from shelfitem x  left join booklist y "
					+ " on x.shelfItemId=y.id left join extra z  on y.bookid= z.bookid" + " where shelfItemType <> 3 and shelfItemType <> 4 and shelfItemOrder <> 100000000 order by shelfItemOrder";
			c = DBAdapter.getInstance().rawQuery(sql, null);
			arrBook = new CopyOnWriteArrayList<BookHolder>();
			if (c == null)
				return arrBook;
			
			BookHolder holder = null;
			while (c != null && c.moveToNext()) {
				holder = createBookHolder(c);
				// Rows whose bookid is not above zero are mapped but then dropped. That includes
				// rows where the left join found no booklist entry.
				if(holder.mBookId > 0){
					arrBook.add(holder);
				}
			}
		} catch (Exception e) {
			 e.printStackTrace();
		}finally{
			// Runs on every exit path, including the early return for a null cursor, so the cursor
			// is released even when mapping throws.
			Util.close(c);
			c = null;
		}
		return arrBook;
	}
	
	/**
	 * Maps the row the cursor currently points at. The caller must already have moved the cursor
	 * onto a valid row. The cursor is not moved or closed here.
	 */
	private static BookHolder createBookHolder(Cursor c){
		BookHolder holder = new BookHolder();
		// column indexes are resolved once from the first cursor and cached
		if (INDEX_KEY_ID_AS == -1) {
			INDEX_KEY_ID_AS = c.getColumnIndex("id");
			INDEX_KEY_BOOK_NAME = c.getColumnIndex("name");
			INDEX_KEY_BOOK_TYPE = c.getColumnIndex("type");
			INDEX_KEY_BOOK_COVER_USE_DEF = c.getColumnIndex("coverusedef");
			INDEX_KEY_BOOK_COVER_PATH = c.getColumnIndex("coverpath");
			INDEX_KEY_BOOK_PATH = c.getColumnIndex("path");
			INDEX_KEY_BOOK_ID = c.getColumnIndex("bookid");
			INDEX_KEY_BOOK_NEW_CHAP_COUNT = c.getColumnIndex("newchapcount");
			INDEX_KEY_BOOK_AUTHOR = c.getColumnIndex("author");
			INDEX_KEY_BOOK_READ_SUMMARY = c.getColumnIndex("readsummary");
			INDEX_KEY_BOOK_READ_POSITION = c.getColumnIndex("readposition");
			INDEX_KEY_BOOK_READ_PERCENT = c.getColumnIndex("readpercent");
			INDEX_KEY_BOOK_CLASS = c.getColumnIndex("class");
			INDEX_KEY_SHELF_ITEM_ORDER = c.getColumnIndex("shelfItemOrder");
			INDEX_KEY_SHELF_ITEM_ORDER_IN_FOLDER = c.getColumnIndex("shelfItemOrderInFolder");
			INDEX_KEY_BOOK_DOWN_TOTAL_SIZE = c.getColumnIndex("downtotalsize");
			INDEX_KEY_BOOK_EXT_TXT3 = c.getColumnIndex("ext_txt3");
			INDEX_KEY_BOOK_EXT_TXT2 = c.getColumnIndex("ext_txt2");
			INDEX_KEY_BOOK_EXT_INT1 = c.getColumnIndex("ext_int1");
			INDEX_KEY_BOOK_CHARSET = c.getColumnIndex("charset");
			INDEX_KEY_BOOK_PINYIN = c.getColumnIndex("pinyin");
			INDEX_KEY_BOOK_READ_LAST_TIME = c.getColumnIndex("readlasttime");
			INDEX_KEY_BOOK_READ_ZOOM = c.getColumnIndex("readzoom");
			INDEX_KEY_BOOK_READ_OFFSET_X = c.getColumnIndex("readoffsetx");
			INDEX_KEY_BOOK_READ_OFFSET_Y = c.getColumnIndex("readoffsety");
			INDEX_KEY_BOOK_ISBN = c.getColumnIndex("isbn");
			INDEX_KEY_BOOK_PUBLISHER = c.getColumnIndex("pubisher");
			INDEX_KEY_BOOK_PUBLISH_Date = c.getColumnIndex("publishdate");
			INDEX_KEY_BOOK_TAGS = c.getColumnIndex("tags");
			INDEX_KEY_BOOK_DOWN_STATUS = c.getColumnIndex("downstatus");
			INDEX_KEY_BOOK_DOWN_URL = c.getColumnIndex("downurl");
			INDEX_KEY_BOOK_SHELF_CAN_DEL = c.getColumnIndex("shelfcandel");
			INDEX_KEY_BOOK_SHELF_WEIGHT = c.getColumnIndex("shelfweight");
			INDEX_KEY_BOOK_SHELF_HIDE = c.getColumnIndex("shelfhide");
			INDEX_KEY_BOOK_AUTO_ORDER = c.getColumnIndex("autoorder");
			INDEX_KEY_BOOK_STATUS  = c.getColumnIndex("bookstatus");
			INDEX_KEY_BOOK_READ_TOTAL_TIME  = c.getColumnIndex("readtotaltime");
			INDEX_KEY_EXT_TXT1 = c.getColumnIndex("ext_txt1");
			INDEX_KEY_EXTRA_BOOK_AUTHOR = c.getColumnIndex("extra_author");
			INDEX_KEY_EXTRA_BOOK_TRANSLATOR = c.getColumnIndex("translatorJson");
			INDEX_KEY_EXTRA_BOOK_PLAYER = c.getColumnIndex("player");
		}
		
		// Positions come from the shared cache, so a cursor with a different column order would
		// read the wrong columns here.
		holder.mID = c.getInt(INDEX_KEY_ID_AS);
		holder.mBookId = c.getInt(INDEX_KEY_BOOK_ID);
		holder.mBookName = c.getString(INDEX_KEY_BOOK_NAME);
		holder.mBookType = c.getInt(INDEX_KEY_BOOK_TYPE);
		// The stored flag is inverted: coverusedef 0 gives mIsUpdateCover true, and 1 gives false.
		holder.mIsUpdateCover = c.getInt(INDEX_KEY_BOOK_COVER_USE_DEF) == 0;
		holder.mCoverPath = c.getString(INDEX_KEY_BOOK_COVER_PATH);
		holder.mBookPath = c.getString(INDEX_KEY_BOOK_PATH);
		holder.mNewChapCount = c.getInt(INDEX_KEY_BOOK_NEW_CHAP_COUNT);
		// Derived from the count rather than stored. For example, newchapcount 3 gives true and 0
		// gives false.
		holder.mNewChapter = holder.mNewChapCount > 0;
		holder.mAuthor = c.getString(INDEX_KEY_BOOK_AUTHOR);
		holder.mReadsummary = c.getString(INDEX_KEY_BOOK_READ_SUMMARY);
		holder.mReadPosition = c.getString(INDEX_KEY_BOOK_READ_POSITION);
		holder.mReadPercent = c.getString(INDEX_KEY_BOOK_READ_PERCENT);
		holder.mBookClass = c.getString(INDEX_KEY_BOOK_CLASS);
		holder.mShelfOrder = c.getLong(INDEX_KEY_SHELF_ITEM_ORDER);
		holder.mFolderOrder = c.getLong(INDEX_KEY_SHELF_ITEM_ORDER_IN_FOLDER);
		holder.mDownTotalSize = c.getInt(INDEX_KEY_BOOK_DOWN_TOTAL_SIZE);
		holder.mQuanPin = c.getString(INDEX_KEY_BOOK_EXT_TXT3);
		holder.mBookSrc = c.getInt(INDEX_KEY_BOOK_EXT_INT1);
		holder.mCharset = c.getString(INDEX_KEY_BOOK_CHARSET);
		holder.mPinYin = c.getString(INDEX_KEY_BOOK_PINYIN);
		holder.mReadTime = c.getString(INDEX_KEY_BOOK_READ_LAST_TIME);
		holder.mReadZoom = c.getInt(INDEX_KEY_BOOK_READ_ZOOM);
		holder.mReadOffsetX = c.getString(INDEX_KEY_BOOK_READ_OFFSET_X);
		holder.mReadOffsetY = c.getString(INDEX_KEY_BOOK_READ_OFFSET_Y);
		holder.mISBN = c.getString(INDEX_KEY_BOOK_ISBN);
		holder.mPublisher = c.getString(INDEX_KEY_BOOK_PUBLISHER);
		holder.mDRMToken = c.getString(INDEX_KEY_BOOK_PUBLISH_Date);
		holder.mTags = c.getString(INDEX_KEY_BOOK_TAGS);
		holder.mDownStatus = c.getInt(INDEX_KEY_BOOK_DOWN_STATUS);
		holder.mDownUrl = c.getString(INDEX_KEY_BOOK_DOWN_URL);
		// Any positive value counts as deletable. For example, 1 gives true, while 0 or -1 gives
		// false.
		holder.mIsDeleteable = c.getInt(INDEX_KEY_BOOK_SHELF_CAN_DEL) > 0 ? true : false;
		holder.mShelfOrderWeight = c.getInt(INDEX_KEY_BOOK_SHELF_WEIGHT);
		// Same rule as above: shelfhide greater than 0 hides the item.
		holder.mShelfHide = c.getInt(INDEX_KEY_BOOK_SHELF_HIDE) > 0;
		holder.mAutoOrder = c.getInt(INDEX_KEY_BOOK_AUTO_ORDER);
		holder.mBookOverStatus = c.getInt(INDEX_KEY_BOOK_STATUS);
		holder.mReadTotalTime = c.getInt(INDEX_KEY_BOOK_READ_TOTAL_TIME);
		holder.mLastUploadDate = c.getString(INDEX_KEY_EXT_TXT1);
		holder.mLastRestoreDate = c.getString(INDEX_KEY_BOOK_EXT_TXT2);
		holder.mAuthorJson = c.getString(INDEX_KEY_EXTRA_BOOK_AUTHOR);
		holder.mTranslatorJson = c.getString(INDEX_KEY_EXTRA_BOOK_TRANSLATOR);
		holder.mPlayer = c.getString(INDEX_KEY_EXTRA_BOOK_PLAYER);
		// Every freshly loaded holder starts unselected, whatever state earlier holders had.
		holder.mIsSelected = false;
		
		// A nonzero book id loads its read state from DBAdapter.initState, keyed by the book path.
		// Otherwise the holder gets a default BookStatus. Holders with id 0 take this default
		// branch before queryAll discards them.
		if (holder.mBookId != 0) {
			holder.bookStatus = DBAdapter.getInstance().initState(holder.mBookPath);
		} else {
			holder.bookStatus = new BookStatus();
		}
		
	    return holder;
	}

}
