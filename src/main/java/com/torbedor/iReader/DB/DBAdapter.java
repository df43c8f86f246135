/*
 * Single, eagerly created adapter for iReader.db; it keeps the schema as name/type arrays and
 * builds the create statements from them, adding the columns an older table lacks through
 * upgradeTable. A book is written to booklist together with a matching shelfitem place in one
 * transaction. Shelf order is a number where smaller comes first, so a new or pushed book takes
 * the current minimum less one. A folder is a shelfitem row of type SHELF_TYPE_FOLDER, tied to its
 * books' places by the folder id kept as text in item_ext_txt2. Most query helpers close their
 * cursors and log errors, returning null, 0, -1 or empty results; methods that return a Cursor
 * leave closing it to the caller.
 */
package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.bookshelf.item.BookStatus;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;
import com.torbedor.iReader.online.HistoryEntry;
import com.torbedor.iReader.plugin.search.BookExtraInfo;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import model.BookItem2;

/**
 * The app's database iReader.db: the shelf (booklist, one row per book, and shelfitem, one row
 * per shelf place of a book or folder), bookmarks, highlights and notes, the web history and
 * the extra info of shelf books. The tables are created on the first open; the DAOs of the
 * reading statistics add their own tables (readcount, readtime, ...).
 */
public class DBAdapter extends BaseDBAdapter {
    public static final String DB_NAME = "iReader.db";
    /**
     * With the version at 1 onUpgrade does not run; columns added later reach existing tables
     * through upgradeTable or updateHighLightTable.
     */
    public static final int DB_VERSION = 1;

    /**
     * These names also select the column arrays in columnsOf, so a new table needs an entry there
     * as well.
     */
    public static final String TABLE_BOOKLIST = "booklist";
    public static final String TABLE_SHELFITEM = "shelfitem";
    public static final String TABLE_BOOKMARK = "bookmark";
    public static final String TABLE_HIGHLIGHT = "highlight";
    public static final String TABLE_HISTORY = "history";
    public static final String TABLE_EXTRA = "extra";

    /** shelfitem.shelfItemType: a book on the shelf, a folder, a book in a folder. */
    public static final int SHELF_TYPE_BOOK = 1;
    public static final int SHELF_TYPE_FOLDER = 2;
    /**
     * Places of this type keep their folder's id in item_ext_txt2, which clearFolderNull and
     * pushBookToFirstOrder match against the folder place's item_ext_txt2.
     */
    public static final int SHELF_TYPE_IN_FOLDER = 3;
    /** The order first shelf places start from; a book is put first with the smallest order less one. */
    public static final int SHELF_ORDER_START = 1000000;
    /** The default shelf class, which is no folder. */
    public static final String SHELF_CLASS_DEFAULT = "全部图书";
    /**
     * Also not a folder; insertBookFirst gives it as the shelf class of a book that has no class.
     */
    public static final String SHELF_CLASS_SHELF = "书架";

    /** The 38 booklist columns, in table order (the shelf restore inserts rows by position). */
    private static final String[][] BOOKLIST_COLUMNS = {
            {"id", "integer primary key autoincrement"}, {"path", "text"}, {"name", "text"},
            {"type", "integer"}, {"coverpath", "text"}, {"coverusedef", "integer"}, {"charset", "text"},
            {"pinyin", "text"}, {"readposition", "text"}, {"readpercent", "text"}, {"readlasttime", "integer"},
            {"readtotaltime", "integer"}, {"readsummary", "text"}, {"readzoom", "integer"},
            {"readoffsetx", "text"}, {"readoffsety", "text"}, {"author", "text"}, {"bookid", "integer"},
            {"isbn", "text"}, {"pubisher", "text"}, {"publishdate", "text"}, {"class", "text"},
            {"tags", "text"}, {"downurl", "text"}, {"downtotalsize", "integer"}, {"shelfweight", "integer"},
            {"shelfcandel", "integer"}, {"shelfhide", "integer"}, {"downstatus", "integer"},
            {"newchapcount", "integer"}, {"autoorder", "integer"}, {"bookstatus", "integer"},
            {"ext_txt1", "text"}, {"ext_txt2", "text"}, {"ext_txt3", "text"}, {"ext_int1", "integer"},
            {"ext_int2", "integer"}, {"ext_int3", "integer"}};

    /** The 12 shelfitem columns: the book's booklist id (-1 for a folder), place, folder name and id. */
    private static final String[][] SHELFITEM_COLUMNS = {
            {"shelfItemId", "integer"}, {"shelfItemType", "integer"}, {"shelfItemOrder", "integer"},
            {"shelfItemOrderInFolder", "integer"}, {"shelfItemClass", "text"}, {"item_ext_txt1", "text"},
            {"item_ext_txt2", "text"}, {"item_ext_txt3", "text"}, {"item_ext_txt4", "text"},
            {"item_ext_int1", "integer"}, {"item_ext_int2", "integer"}, {"item_ext_int3", "integer"}};

    /**
     * The column is spelled positon in the table, and insertBookMark stores the position in
     * uniquecheck as well, so a mark can be found by book and position.
     */
    private static final String[][] BOOKMARK_COLUMNS = {
            {"id", "integer primary key autoincrement"}, {"bookid", "integer"}, {"positon", "text"},
            {"percent", "real"}, {"summary", "text"}, {"date", "integer"}, {"chaptername", "text"},
            {"chapterid", "integer"}, {"uniquecheck", "text"}};

    /**
     * updateHighLightTable brings an older table up to this list; rows are matched by id, by
     * uniquecheck, or by book with positionS and positionE.
     */
    private static final String[][] HIGHLIGHT_COLUMNS = {
            {"id", "integer primary key autoincrement"}, {"bookid", "integer"}, {"positionS", "text"},
            {"positionE", "text"}, {"positionSL", "integer"}, {"positionEL", "integer"}, {"summary", "text"},
            {"remark", "text"}, {"style", "integer"}, {"color", "integer"}, {"notesType", "integer"},
            {"uniquecheck", "text"}, {"chaptername", "text"}, {"startChapterIndex", "integer"},
            {"startPercentInChapter", "real"}, {"endChapterIndex", "integer"}, {"endPercentInChapter", "real"}};

    /**
     * Rows are removed by their info text or by _id and read newest first by _id.
     */
    private static final String[][] HISTORY_COLUMNS = {
            {"_id", "integer primary key autoincrement"}, {"info", "text"}};

    /**
     * No primary key here; batchExtraTable deletes the old row of a book and type before
     * inserting, which keeps one row per pair.
     */
    private static final String[][] EXTRA_COLUMNS = {
            {"bookid", "integer"}, {"type", "integer"}, {"bookname", "text"}, {"publisherId", "integer"},
            {"publisher", "text"}, {"categoryId", "integer"}, {"categoryName", "text"}, {"author", "text"},
            {"translatorJson", "text"}, {"player", "text"}};

    /**
     * The constructor only stores the name and version; the file itself is opened by init or open.
     */
    private static final DBAdapter sInstance = new DBAdapter();

    /** A column of a table: its name and SQL type (with constraints). */
    public static class Column {
        public String name;
        public String type;

        public Column(String name, String type) {
            this.name = name;
            this.type = type;
        }

        /**
         * A case-insensitive substring test, so "INTEGER PRIMARY KEY AUTOINCREMENT" counts as a
         * key.
         */
        public boolean isPrimaryKey() {
            return type != null && type.toLowerCase().contains("primary key");
        }
    }

    /** The same column definition under the name some DAOs use. */
    public static class ColumnDef extends Column {
        public ColumnDef(String name, String type) {
            super(name, type);
        }
    }

    protected DBAdapter() {
        super(DB_NAME, DB_VERSION);
    }

    /**
     * The one instance every caller shares.
     */
    public static DBAdapter getInstance() {
        return sInstance;
    }

    @Override
    protected void createTables(SQLiteDatabase db) {
        // Every statement uses "if not exists", so running this on a database that already has
        // some tables only adds the missing ones. The indexes serve lookups of books by path, of
        // shelf places by shelfItemId and of highlights by book.
        db.execSQL(createSQL(TABLE_BOOKLIST, BOOKLIST_COLUMNS));
        db.execSQL(createSQL(TABLE_SHELFITEM, SHELFITEM_COLUMNS));
        db.execSQL(createSQL(TABLE_BOOKMARK, BOOKMARK_COLUMNS));
        db.execSQL(createSQL(TABLE_HIGHLIGHT, HIGHLIGHT_COLUMNS));
        db.execSQL(createSQL(TABLE_HISTORY, HISTORY_COLUMNS));
        db.execSQL(createSQL(TABLE_EXTRA, EXTRA_COLUMNS));
        db.execSQL("create index if not exists booklist_path on booklist(path)");
        db.execSQL("create index if not exists shelfitem_id on shelfitem(shelfItemId)");
        db.execSQL("create index if not exists highlight_book on highlight(bookid)");
    }

    private static String createSQL(String table, String[][] columns) {
        // E.g. for HISTORY_COLUMNS the result is "create table if not exists history (_id integer
        // primary key autoincrement, info text)".
        StringBuilder sb = new StringBuilder("create table if not exists ").append(table).append(" (");
        for (int i = 0; i < columns.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(columns[i][0]).append(' ').append(columns[i][1]);
        }
        return sb.append(")").toString();
    }

    /** The create statement of a DAO's table. */
    public static String getSQLCreateTable(String table, List<? extends Column> columns) {
        // Copies each Column's name and type into the array form createSQL takes, so DAO tables
        // get statements of the same shape.
        String[][] cols = new String[columns.size()][];
        for (int i = 0; i < cols.length; i++) {
            cols[i] = new String[]{columns.get(i).name, columns.get(i).type};
        }
        return createSQL(table, cols);
    }

    public String getSQLCreateExtraTable() {
        return createSQL(TABLE_EXTRA, EXTRA_COLUMNS);
    }

    /** Whether a book's class names a folder rather than the shelf itself. */
    public static boolean isFolderTypeBookShelf(String className) {
        // E.g. null, "", "全部图书" and "书架" give false; any other class name, such as a folder's,
        // gives true.
        return !TextUtils.isEmpty(className) && !SHELF_CLASS_DEFAULT.equals(className)
                && !SHELF_CLASS_SHELF.equals(className);
    }

    /** Adds the highlight columns that an older table lacks. */
    public void updateHighLightTable() {
        upgradeTable(TABLE_HIGHLIGHT);
    }

    private static String[][] columnsOf(String table) {
        // A switch on the table name; an unknown name gives null, which upgradeTable treats as
        // nothing to do.
        switch (table) {
            case TABLE_BOOKLIST:
                return BOOKLIST_COLUMNS;
            case TABLE_SHELFITEM:
                return SHELFITEM_COLUMNS;
            case TABLE_BOOKMARK:
                return BOOKMARK_COLUMNS;
            case TABLE_HIGHLIGHT:
                return HIGHLIGHT_COLUMNS;
            case TABLE_HISTORY:
                return HISTORY_COLUMNS;
            case TABLE_EXTRA:
                return EXTRA_COLUMNS;
            default:
                return null;
        }
    }

    /** Creates the table of the schema, or adds the columns that an older one lacks. */
    public void upgradeTable(String table) {
        String[][] columns = columnsOf(table);
        if (columns == null) {
            return;
        }
        // A missing table is created whole, with the current column list.
        if (!tableIsExist(table)) {
            execSQL(createSQL(table, columns));
            return;
        }
        for (String[] column : columns) {
            // Primary-key columns are skipped, since SQLite's ALTER TABLE ADD COLUMN cannot add a
            // primary key; every other column is passed to addColumnIfMissing one by one.
            if (!column[1].contains("primary key")) {
                addColumnIfMissing(table, column[0], column[1]);
            }
        }
    }

    private static String[] args(Object... values) {
        // String.valueOf turns each value into a bind argument, e.g. args(5L, 2) gives {"5", "2"},
        // and a null becomes the text "null".
        String[] out = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = String.valueOf(values[i]);
        }
        return out;
    }

    private int queryInt(String sql, String[] args, int defValue) {
        Cursor c = null;
        try {
            c = rawQuery(sql, args);
            // An empty result or a NULL first column, as min or max give over no rows, falls back
            // to defValue; so does a failed query, after it is logged.
            if (c.moveToFirst() && !c.isNull(0)) {
                return c.getInt(0);
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return defValue;
    }

    /**
     * A column the cursor lacks reads as 0, like the inherited getters.
     */
    private static float getFloat(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? 0 : c.getFloat(index);
    }

    /* ---------------- books ---------------- */

    private static ContentValues bookValues(BookItem book) {
        // Only these columns are written. id is left out, so an insert gets a new autoincrement id
        // and an update keeps the row's id; unlisted columns such as tags or coverusedef keep
        // their stored values on update.
        ContentValues values = new ContentValues();
        values.put("path", book.mFile);
        values.put("name", book.mName);
        values.put("type", book.mType);
        values.put("coverpath", book.mCoverPath);
        values.put("charset", book.mCharset);
        values.put("readposition", book.mReadPosition);
        // readpercent is a text column, so the float is stored as its string and read back through
        // parseFloat.
        values.put("readpercent", String.valueOf(book.mReadPercent));
        values.put("readlasttime", book.mReadTime);
        values.put("author", book.mAuthor);
        values.put("bookid", book.mBookID);
        values.put("class", book.mClass);
        values.put("downurl", book.mDownUrl);
        values.put("downtotalsize", book.mDownTotalSize);
        values.put("shelfweight", book.mShelfOrderWeight);
        values.put("shelfhide", book.mShelfHide);
        values.put("downstatus", book.mDownStatus);
        values.put("newchapcount", book.mNewChapCount);
        values.put("autoorder", book.mAutoOrder);
        values.put("bookstatus", book.mBookOverStatus);
        values.put("ext_txt3", book.mPinYinAll);
        values.put("ext_int1", book.mBookSrc);
        return values;
    }

    /**
     * Reads the columns bookValues writes, plus id; a column the cursor lacks reads as null or 0.
     */
    private static BookItem toBook(Cursor c) {
        BookItem book = new BookItem();
        book.mID = getInt(c, "id");
        book.mFile = getString(c, "path");
        book.mName = getString(c, "name");
        book.mType = getInt(c, "type");
        book.mCoverPath = getString(c, "coverpath");
        book.mCharset = getString(c, "charset");
        book.mReadPosition = getString(c, "readposition");
        book.mReadPercent = parseFloat(getString(c, "readpercent"));
        book.mReadTime = getLong(c, "readlasttime");
        book.mAuthor = getString(c, "author");
        book.mBookID = getInt(c, "bookid");
        book.mClass = getString(c, "class");
        book.mDownUrl = getString(c, "downurl");
        book.mDownTotalSize = getInt(c, "downtotalsize");
        book.mShelfOrderWeight = getInt(c, "shelfweight");
        // shelfhide is written from a boolean and read back as true only for 1.
        book.mShelfHide = getInt(c, "shelfhide") == 1;
        book.mDownStatus = getInt(c, "downstatus");
        book.mNewChapCount = getInt(c, "newchapcount");
        book.mAutoOrder = getInt(c, "autoorder");
        book.mBookOverStatus = getInt(c, "bookstatus");
        book.mPinYinAll = getString(c, "ext_txt3");
        book.mBookSrc = getInt(c, "ext_int1");
        return book;
    }

    /**
     * E.g. "0.35" gives 0.35f; null, "" or text that is not a number gives 0.
     */
    private static float parseFloat(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0f;
        }
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    private BookItem queryOneBook(String where, String[] args) {
        Cursor c = null;
        try {
            // Ordered by id descending, so when several rows match, the most recently inserted one
            // is returned.
            c = query(TABLE_BOOKLIST, null, where, args, null, null, "id desc");
            if (c.moveToFirst()) {
                return toBook(c);
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return null;
    }

    /** Adds the book and puts it first on the shelf; its booklist id, or -1. */
    public long insertBook(BookItem book) {
        // E.g. with the smallest book or folder order at 999998 the new book gets 999997; on an
        // empty shelf queryFirstOrder gives 1000000 and the book gets 999999.
        return insertBookFirst(book, queryFirstOrder() - 1, SHELF_TYPE_BOOK);
    }

    /** Adds the book with a shelf place of the given order and shelfItemType; its booklist id, or -1. */
    public long insertBookFirst(BookItem book, int order, int itemType) {
        if (book == null) {
            return -1;
        }
        // Both rows are written in one transaction, so a failed booklist insert leaves no
        // shelfitem row behind.
        beginTransaction();
        try {
            long id = insert(TABLE_BOOKLIST, null, bookValues(book));
            if (id == -1) {
                // Returning before setTransactionSuccessful makes the finally block roll the
                // transaction back.
                return -1;
            }
            ContentValues shelf = new ContentValues();
            // The place takes the new booklist id as shelfItemId, the key that deleteBook and
            // pushBookToFirstOrder look it up by.
            shelf.put("shelfItemId", id);
            shelf.put("shelfItemType", itemType);
            shelf.put("shelfItemOrder", order);
            // -1 marks the book as not ordered inside a folder.
            shelf.put("shelfItemOrderInFolder", -1);
            shelf.put("shelfItemClass", TextUtils.isEmpty(book.mClass) ? SHELF_CLASS_SHELF : book.mClass);
            // The folder id text is "1", the folderId that moveTo's comment names as the shelf
            // root.
            shelf.put("item_ext_txt2", "1");
            insert(TABLE_SHELFITEM, null, shelf);
            setTransactionSuccessful();
            // The caller's book gets its new id only after both inserts.
            book.mID = (int) id;
            return id;
        } finally {
            endTransaction();
        }
    }

    /** Writes the book's row, found by its id, or by its path when it has none. The rows changed. */
    public int updateBook(BookItem book) {
        if (book == null) {
            return 0;
        }
        // A positive mID selects the row by id; otherwise the path is the key, and with neither
        // nothing is updated.
        if (book.mID > 0) {
            return update(TABLE_BOOKLIST, bookValues(book), "id=?", args(book.mID));
        }
        if (book.mFile == null) {
            return 0;
        }
        return update(TABLE_BOOKLIST, bookValues(book), "path=?", new String[]{book.mFile});
    }

    /** Updates the book of the same path, or adds it: 1 updated, 0 added, -1 failed. */
    public int insertUpdateBook(BookItem book) {
        if (book == null) {
            return -1;
        }
        // E.g. a book whose path is already stored takes that row's id and is updated, returning
        // 1, or -1 if no row changed; an unknown path is inserted first on the shelf, returning 0.
        BookItem old = book.mFile == null ? null : queryBook(book.mFile);
        if (old != null) {
            book.mID = old.mID;
            return updateBook(book) > 0 ? 1 : -1;
        }
        return insertBook(book) == -1 ? -1 : 0;
    }

    public BookItem queryBook(String path) {
        if (path == null) {
            return null;
        }
        return queryOneBook("path=?", new String[]{path});
    }

    /** The book of the booklist id. */
    public BookItem queryBook(long id) {
        return queryOneBook("id=?", args(id));
    }

    /** The book of the server book id. */
    public BookItem queryBookID(int bookId) {
        return queryOneBook("bookid=?", args(bookId));
    }

    /**
     * Like queryBookID, limited to one book type; the newest matching row wins as in queryOneBook.
     */
    public BookItem queryBookID(int bookId, int type) {
        return queryOneBook("bookid=? and type=?", args(bookId, type));
    }

    /** Another row of the same server book id than the one at path. */
    public BookItem queryBookIDWithoutPath(int bookId, String path) {
        // String.valueOf makes a null path the text "null", so the query never gets a null
        // argument.
        return queryOneBook("bookid=? and path<>?", new String[]{String.valueOf(bookId), String.valueOf(path)});
    }

    /** Books where the condition (with ? bound to selectionArgs) holds, each row with its id also as _id. */
    public Cursor queryBooks(String where, String orderBy, String[] selectionArgs) {
        // where and orderBy are appended as SQL text, so values belong in selectionArgs. The _id
        // alias is the column Android's CursorAdapter needs, and the caller must close the cursor.
        StringBuilder sql = new StringBuilder("select *, id as _id from booklist");
        if (!TextUtils.isEmpty(where)) {
            sql.append(" where ").append(where);
        }
        if (!TextUtils.isEmpty(orderBy)) {
            sql.append(" order by ").append(orderBy);
        }
        return rawQuery(sql.toString(), selectionArgs);
    }

    public int queryALLBookCount() {
        // Counts every row, hidden books included.
        return queryInt("select count(*) from booklist", null, 0);
    }

    /**
     * Nothing happens when no row has the path; otherwise the book's booklist id is deleted as
     * below.
     */
    public void deleteBook(String path) {
        BookItem book = queryBook(path);
        if (book != null) {
            deleteBook(book.mID);
        }
    }

    /** Removes the booklist row and its shelf place. */
    public void deleteBook(long id) {
        // This transaction nests inside a caller's, as it does when BookShelfOperator.delete runs
        // it.
        beginTransaction();
        try {
            // Folder places are excluded by type; a folder left empty is removed separately
            // through clearFolderNull.
            delete(TABLE_BOOKLIST, "id=?", args(id));
            delete(TABLE_SHELFITEM, "shelfItemId=? and shelfItemType<>?", args(id, SHELF_TYPE_FOLDER));
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /** The reading state of the book at path: its download status and read percent. */
    public BookStatus initState(String path) {
        // With no book at path the status keeps the defaults of a new BookStatus.
        BookStatus status = new BookStatus();
        BookItem book = queryBook(path);
        if (book != null) {
            status.mId = book.mID;
            status.mStatus = book.mDownStatus;
            status.mPercent = book.mReadPercent;
        }
        return status;
    }

    /** The name's full pinyin, kept for the shelf search. */
    public void updateBookQuanPin(BookItem book) {
        // Without a name nothing is computed or written; the row is found by mID, so a book not
        // yet stored changes no row.
        if (book == null || TextUtils.isEmpty(book.mName)) {
            return;
        }
        book.mPinYinAll = SearchLocalBookUtil.getPinYin(book.mName);
        ContentValues values = new ContentValues();
        values.put("ext_txt3", book.mPinYinAll);
        update(TABLE_BOOKLIST, values, "id=?", args(book.mID));
    }

    /* ---------------- shelf ---------------- */

    /** The smallest order of a shelf place, SHELF_ORDER_START on an empty shelf. */
    public int queryFirstOrder() {
        // Only root books and folders count, not books inside folders, and rows with order
        // 100000000 are left out; the NULL minimum of an empty shelf falls back to
        // SHELF_ORDER_START.
        return queryInt("select min(shelfItemOrder) from shelfitem where (shelfItemType=? or shelfItemType=?)"
                + " and shelfItemOrder<>100000000", args(SHELF_TYPE_BOOK, SHELF_TYPE_FOLDER), SHELF_ORDER_START);
    }

    /** Moves the book's shelf place, or the place of the folder it is in, before every other. */
    public void pushBookToFirstOrder(long id) {
        Cursor c = null;
        int type = -1;
        String folder = null;
        try {
            // The place's type and folder id are read first; the new order is computed only after
            // this lookup.
            c = rawQuery("select shelfItemType, item_ext_txt2 from shelfitem where shelfItemId=?", args(id));
            if (c.moveToFirst()) {
                type = c.getInt(0);
                folder = c.getString(1);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put("shelfItemOrder", queryFirstOrder() - 1);
        // A book in a folder moves its folder's place, matched by the same folder id; a root book
        // moves its own place; with no shelf row, or any other type, nothing changes. E.g. with
        // the minimum at 999990 the place gets 999989.
        if (type == SHELF_TYPE_IN_FOLDER && folder != null) {
            update(TABLE_SHELFITEM, values, "shelfItemType=? and item_ext_txt2=?", new String[]{String.valueOf(SHELF_TYPE_FOLDER), folder});
        } else if (type == SHELF_TYPE_BOOK) {
            update(TABLE_SHELFITEM, values, "shelfItemId=? and shelfItemType=?", args(id, SHELF_TYPE_BOOK));
        }
    }

    /** The largest order of a book in the folder (books in a folder keep it in shelfItemOrderInFolder), 0 if it holds none. */
    public int queryLastOrderInFolder(int folderId) {
        // The folder id is bound as text through args, matching the text stored in item_ext_txt2.
        return queryInt("select max(shelfItemOrderInFolder) from shelfitem where shelfItemType=? and item_ext_txt2=?",
                args(SHELF_TYPE_IN_FOLDER, folderId), 0);
    }

    /** The smallest second order (set, not -1) among the places of the given first order. */
    public int queryMinValidSecOrder(int order) {
        // No matching place gives SHELF_ORDER_START.
        return queryInt("select min(shelfItemOrderInFolder) from shelfitem where shelfItemOrder=? and shelfItemOrderInFolder<>-1",
                args(order), SHELF_ORDER_START);
    }

    /** Like queryMinValidSecOrder, among the second orders above secOrder. */
    public int queryMinValidSecOrder(int order, int secOrder) {
        // E.g. with places at order 5 whose second orders are -1, 2 and 7,
        // queryMinValidSecOrder(5) gives 2 and queryMinValidSecOrder(5, 2) gives 7.
        return queryInt("select min(shelfItemOrderInFolder) from shelfitem where shelfItemOrder=? and shelfItemOrderInFolder>?",
                args(order, secOrder), SHELF_ORDER_START);
    }

    /** Removes the folders that hold no book. */
    public void clearFolderNull() {
        // The subquery skips NULL folder ids, because NOT IN against a list holding a NULL is
        // never true and would keep every folder. E.g. with folders 2 and 3 and in-folder books
        // only under id 2, folder 3 is deleted.
        execSQL("delete from shelfitem where shelfItemType=? and item_ext_txt2 not in "
                + "(select item_ext_txt2 from shelfitem where shelfItemType=? and item_ext_txt2 is not null)",
                new Object[]{SHELF_TYPE_FOLDER, SHELF_TYPE_IN_FOLDER});
    }

    public void clearBookShelfTable() {
        clearBookShelfTable(true);
    }

    /**
     * Empties the shelf before a restore writes it anew: every shelf place and book, except,
     * when keepHidden, the books hidden from the shelf, which a backup does not hold.
     */
    public void clearBookShelfTable(boolean keepHidden) {
        if (keepHidden) {
            // A hidden book's shelf place survives; folder places carry an id that no booklist row
            // has, so they go.
            execSQL("delete from shelfitem where shelfItemId not in (select id from booklist where shelfhide=1)");
            // A NULL shelfhide is checked on its own, since shelfhide<>1 is not true for NULL.
            execSQL("delete from booklist where shelfhide is null or shelfhide<>1");
        } else {
            execSQL("delete from shelfitem");
            execSQL("delete from booklist");
        }
    }

    public Cursor queryAllShelfFolder() {
        // The caller closes the cursor.
        return rawQuery("select * from shelfitem where shelfItemType=?", args(SHELF_TYPE_FOLDER));
    }

    /** Sets the full pinyin of the folder named className. */
    public void updateShelfItemFolderQuanPin(String className, String pinyin) {
        // Folder rows are matched by shelfItemClass, their name, not by folder id.
        ContentValues values = new ContentValues();
        values.put("item_ext_txt1", pinyin);
        update(TABLE_SHELFITEM, values, "shelfItemType=? and shelfItemClass=?",
                new String[]{String.valueOf(SHELF_TYPE_FOLDER), String.valueOf(className)});
    }

    /** The server ids of the books on the shelf, joined by commas. */
    public String getBookShelfIds() {
        StringBuilder sb = new StringBuilder();
        Cursor c = null;
        try {
            // Hidden books are left out and each server id appears once; e.g. ids 12 and 30 give
            // "12,30", and no books give "".
            c = rawQuery("select distinct bookid from booklist where bookid>0 and (shelfhide is null or shelfhide<>1)", null);
            while (c.moveToNext()) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(c.getInt(0));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return sb.toString();
    }

    public Integer[] getBookShelfIdsArray() {
        // Unlike getBookShelfIds, hidden books are included here.
        List<Integer> ids = queryIds("select distinct bookid from booklist where bookid>0", null);
        return ids.toArray(new Integer[0]);
    }

    /** The shelf entry of the booklist id, with its place. */
    public BookItem2 queryBookWithHolder(int id) {
        Cursor c = null;
        try {
            // A left join, so a book without a shelf place is still returned, with its shelf
            // columns NULL.
            c = rawQuery("select * from booklist y left join shelfitem x on x.shelfItemId=y.id where y.id=?", args(id));
            if (!c.moveToFirst()) {
                return null;
            }
            BookItem2 item = new BookItem2();
            item.id = getInt(c, "id");
            item.bookId = getInt(c, "bookid");
            item.name = getString(c, "name");
            item.bookType = getInt(c, "type");
            item.filePath = getString(c, "path");
            item.coverPath = getString(c, "coverpath");
            item.author = getString(c, "author");
            item.readPosition = getString(c, "readposition");
            item.readPercent = getString(c, "readpercent");
            item.charset = getString(c, "charset");
            item.downloadStatus = getInt(c, "downstatus");
            item.downloadUrl = getString(c, "downurl");
            item.readTime = getLong(c, "readlasttime");
            item.shelfName = getString(c, "class");
            item.pinyinAll = getString(c, "ext_txt3");
            item.source = getInt(c, "ext_int1");
            item.autoOrder = getInt(c, "autoorder");
            int itemType = getInt(c, "shelfItemType");
            // A NULL or missing type reads as 0 and is shown as a plain book; the two orders then
            // read as 0 as well.
            item.itemType = itemType == 0 ? BookItem2.ITEM_TYPE_BOOK : itemType;
            item.shelfOrder = getLong(c, "shelfItemOrder");
            item.shelfOrderInFolder = getLong(c, "shelfItemOrderInFolder");
            return item;
        } catch (Exception e) {
            // A failed read is logged and gives null, as no row does.
            LOG.e(e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /* ---------------- extra info ---------------- */

    private List<Integer> queryIds(String sql, String[] args) {
        // Ids read before an error are kept; the error is only logged.
        List<Integer> ids = new ArrayList<>();
        Cursor c = null;
        try {
            c = rawQuery(sql, args);
            while (c.moveToNext()) {
                ids.add(c.getInt(0));
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return ids;
    }

    /** The server ids of the shelf's books of the type. */
    public List<Integer> getAllBookid(int type) {
        return queryIds("select distinct bookid from booklist where type=? and bookid>0", args(type));
    }

    /** The book ids that have extra info of the type. */
    public List<Integer> getAllExtraBookid(int type) {
        // An older database without the extra table gives an empty list instead of a failed query.
        if (!tableIsExist(TABLE_EXTRA)) {
            return new ArrayList<>();
        }
        return queryIds("select distinct bookid from extra where type=?", args(type));
    }

    /** Stores the infos, each replacing the earlier one of its book and type. */
    public void batchExtraTable(List<BookExtraInfo> infos) {
        if (infos == null || infos.isEmpty()) {
            return;
        }
        if (!tableIsExist(TABLE_EXTRA)) {
            // The table is created on demand, since an older database may lack it.
            execSQL(getSQLCreateExtraTable());
        }
        beginTransaction();
        try {
            for (BookExtraInfo info : infos) {
                // Deleting first keeps a single row per book and type; the whole batch commits or
                // rolls back together.
                delete(TABLE_EXTRA, "bookid=? and type=?", args(info.bookId, info.type));
                ContentValues values = new ContentValues();
                values.put("bookid", info.bookId);
                values.put("type", info.type);
                values.put("bookname", info.bookName);
                values.put("publisherId", info.publisherId);
                values.put("publisher", info.publisher);
                values.put("categoryId", info.categoryId);
                values.put("categoryName", info.categoryName);
                values.put("author", info.author);
                values.put("translatorJson", info.translator);
                values.put("player", info.player);
                insert(TABLE_EXTRA, null, values);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * The sort infos (id, name, author, publisher, category) of the shelf books whose name or
     * author holds fuzzyKey, as a JSON array.
     */
    public String getBookExtraSortInfosByFuzzyKey(String fuzzyKey) {
        JSONArray array = new JSONArray();
        // An empty key or a missing table gives "[]".
        if (TextUtils.isEmpty(fuzzyKey) || !tableIsExist(TABLE_EXTRA)) {
            return array.toString();
        }
        // The key is wrapped in %, so it matches anywhere in the name or author; a % or _ inside
        // it acts as a LIKE wildcard.
        String like = "%" + fuzzyKey + "%";
        Cursor c = null;
        try {
            // The join on booklist limits results to server ids that have a booklist row.
            c = rawQuery("select z.bookid, z.type, z.bookname, z.author, z.publisher, z.categoryName from extra z"
                    + " join booklist y on y.bookid=z.bookid where z.bookname like ? or z.author like ?", new String[]{like, like});
            while (c.moveToNext()) {
                JSONObject obj = new JSONObject();
                obj.put("bookId", c.getInt(0));
                obj.put("type", c.getInt(1));
                obj.put("bookName", c.getString(2));
                obj.put("author", c.getString(3));
                obj.put("publisher", c.getString(4));
                obj.put("categoryName", c.getString(5));
                array.put(obj);
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return array.toString();
    }

    /* ---------------- bookmarks ---------------- */

    private static BookMark toBookMark(Cursor c) {
        BookMark mark = new BookMark();
        mark.mID = getInt(c, "id");
        mark.mBookID = getInt(c, "bookid");
        mark.mPositon = getString(c, "positon");
        mark.mPercent = getFloat(c, "percent");
        mark.mSummary = getString(c, "summary");
        mark.mDate = getLong(c, "date");
        mark.mChapterName = getString(c, "chaptername");
        mark.mChapterId = getInt(c, "chapterid");
        return mark;
    }

    /** Adds the bookmark; its id, or -1. A mark is known by its book and position. */
    public long insertBookMark(BookMark mark) {
        if (mark == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        values.put("bookid", mark.mBookID);
        values.put("positon", mark.mPositon);
        values.put("percent", mark.mPercent);
        values.put("summary", mark.mSummary);
        values.put("date", mark.mDate);
        values.put("chaptername", mark.mChapterName);
        values.put("chapterid", mark.mChapterId);
        // The position doubles as the sync key, so queryByUniQuecheckBookMarkExsit and
        // deleteBookMark(String) find the mark by it.
        values.put("uniquecheck", mark.mPositon);
        long id = insert(TABLE_BOOKMARK, null, values);
        if (id != -1) {
            // The mark gets its id only when the insert succeeds.
            mark.mID = (int) id;
        }
        return id;
    }

    /**
     * True when a row was removed.
     */
    public boolean deleteBookMark(long id) {
        return delete(TABLE_BOOKMARK, "id=?", args(id)) > 0;
    }

    /** Deletes the bookmark of the sync key. */
    public boolean deleteBookMark(String uniqueCheck) {
        return delete(TABLE_BOOKMARK, "uniquecheck=?", new String[]{String.valueOf(uniqueCheck)}) > 0;
    }

    public boolean deleteBookMarks(List<BookMark> marks) {
        if (marks == null || marks.isEmpty()) {
            return false;
        }
        boolean deleted = false;
        beginTransaction();
        try {
            for (BookMark mark : marks) {
                // deleted becomes true if any mark was removed; all the deletes share one
                // transaction.
                deleted |= deleteBookMark(mark.mID);
            }
            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
        return deleted;
    }

    /** The book's bookmarks, newest first. */
    public ArrayList<BookMark> queryBookMarksA(long bookId) {
        ArrayList<BookMark> marks = new ArrayList<>();
        Cursor c = null;
        try {
            // Sorted by date descending.
            c = query(TABLE_BOOKMARK, null, "bookid=?", args(bookId), null, null, "date desc");
            while (c.moveToNext()) {
                marks.add(toBookMark(c));
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return marks;
    }

    public BookMark queryBookMarksByKeyId(long id) {
        Cursor c = null;
        try {
            c = query(TABLE_BOOKMARK, null, "id=?", args(id), null, null, null);
            // A missing id gives null; query errors are not caught here.
            return c.moveToFirst() ? toBookMark(c) : null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** Whether the book has a bookmark at the position. */
    public boolean queryByUniQuecheckBookMarkExsit(int bookId, String position) {
        // position is compared with uniquecheck, which insertBookMark fills with the position.
        return queryInt("select count(*) from bookmark where bookid=? and uniquecheck=?",
                new String[]{String.valueOf(bookId), String.valueOf(position)}, 0) > 0;
    }

    /* ---------------- highlights and notes ---------------- */

    private static ContentValues highLightValues(BookHighLight h) {
        // The id is not written, so the same values serve both insert and update.
        ContentValues values = new ContentValues();
        values.put("bookid", h.bookId);
        values.put("positionS", h.positionS);
        values.put("positionE", h.positionE);
        values.put("positionSL", h.positionSL);
        values.put("positionEL", h.positionEL);
        values.put("summary", h.summary);
        values.put("remark", h.remark);
        values.put("style", h.style);
        values.put("color", h.color);
        values.put("notesType", h.notesType);
        values.put("uniquecheck", h.unique);
        values.put("chaptername", h.chapterName);
        values.put("startChapterIndex", h.startChapterIndex);
        values.put("startPercentInChapter", h.startPercentInChapter);
        values.put("endChapterIndex", h.endChapterIndex);
        values.put("endPercentInChapter", h.endPercentInChapter);
        return values;
    }

    private static BookHighLight toHighLight(Cursor c) {
        BookHighLight h = new BookHighLight();
        h.id = getLong(c, "id");
        h.bookId = getInt(c, "bookid");
        h.positionS = getString(c, "positionS");
        h.positionE = getString(c, "positionE");
        h.positionSL = getLong(c, "positionSL");
        h.positionEL = getLong(c, "positionEL");
        h.summary = getString(c, "summary");
        h.remark = getString(c, "remark");
        h.style = getLong(c, "style");
        h.color = getInt(c, "color");
        h.notesType = getInt(c, "notesType");
        h.unique = getString(c, "uniquecheck");
        h.chapterName = getString(c, "chaptername");
        h.startChapterIndex = getInt(c, "startChapterIndex");
        h.startPercentInChapter = getFloat(c, "startPercentInChapter");
        h.endChapterIndex = getInt(c, "endChapterIndex");
        h.endPercentInChapter = getFloat(c, "endPercentInChapter");
        return h;
    }

    private ArrayList<BookHighLight> queryHighLights(String where, String[] args) {
        ArrayList<BookHighLight> list = new ArrayList<>();
        Cursor c = null;
        try {
            // Ordered by id, so highlights come back in insertion order.
            c = query(TABLE_HIGHLIGHT, null, where, args, null, null, "id");
            while (c.moveToNext()) {
                list.add(toHighLight(c));
            }
        } catch (Exception e) {
            LOG.e(e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    /** Adds the highlight; its id, or -1. One without a sync key gets the key of its book and range. */
    public long insertHighLight(BookHighLight h) {
        if (h == null) {
            return -1;
        }
        if (TextUtils.isEmpty(h.unique)) {
            // The generated key is also kept on h, so the caller sees it.
            h.unique = h.generateHighLightUniqueId();
        }
        return insert(TABLE_HIGHLIGHT, null, highLightValues(h));
    }

    /**
     * Writes the highlight's row, found by its id; one read from the cloud record (the notes page:
     * no id, book id 0) is found by its sync key and keeps its book.
     */
    public int updateHighLight(BookHighLight h) {
        if (h == null) {
            return 0;
        }
        if (h.id <= 0) {
            ContentValues values = highLightValues(h);
            // Removing bookid keeps the stored book; otherwise the row's book would be set to the
            // 0 such a record carries.
            values.remove("bookid");
            return update(TABLE_HIGHLIGHT, values, "uniquecheck=?", new String[]{String.valueOf(h.unique)});
        }
        return update(TABLE_HIGHLIGHT, highLightValues(h), "id=?", args(h.id));
    }

    /**
     * Writes the highlight over the row of the same book and range (a merged one from the sync);
     * the rows changed. With keepRemark, a stored remark stays when the new one is empty.
     */
    public int updateHighLightByPostion(BookHighLight h, boolean keepRemark) {
        if (h == null) {
            return 0;
        }
        ContentValues values = highLightValues(h);
        // With keepRemark and an empty new remark, the remark column is left out of the update, so
        // the stored note survives.
        if (keepRemark && TextUtils.isEmpty(h.remark)) {
            values.remove("remark");
        }
        // Every row of the same book whose positionS and positionE are exactly equal is rewritten.
        return update(TABLE_HIGHLIGHT, values, "bookid=? and positionS=? and positionE=?",
                new String[]{String.valueOf(h.bookId), String.valueOf(h.positionS), String.valueOf(h.positionE)});
    }

    /**
     * The number of rows removed.
     */
    public int deleteHighLight(long id) {
        return delete(TABLE_HIGHLIGHT, "id=?", args(id));
    }

    /** Deletes the highlight of the sync key. */
    public int deleteHighLight(String unique) {
        return delete(TABLE_HIGHLIGHT, "uniquecheck=?", new String[]{String.valueOf(unique)});
    }

    public ArrayList<BookHighLight> queryHighLightsList(long bookId) {
        return queryHighLights("bookid=?", args(bookId));
    }

    /** The rows of the ids, with every column. */
    public Cursor queryHighLightByKeyIds(long[] ids) {
        StringBuilder where = new StringBuilder("id in (");
        // A null array gives "id in ()", which matches no row; otherwise there is one placeholder
        // per id. The caller closes the cursor.
        String[] values = new String[ids == null ? 0 : ids.length];
        for (int i = 0; i < values.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            values[i] = String.valueOf(ids[i]);
        }
        where.append(")");
        return query(TABLE_HIGHLIGHT, null, where.toString(), values, null, null, null);
    }

    /** The highlights of the ids, given as a text of ids joined by commas. */
    public List<BookHighLight> queryHighLightByKeyIds(String keyIds) {
        List<String> ids = new ArrayList<>();
        if (keyIds != null) {
            // E.g. "3, 7,,9" gives ids 3, 7 and 9 and the clause id in (?,?,?); blank parts are
            // dropped, and with none left the query is skipped.
            for (String part : keyIds.split(",")) {
                if (part.trim().length() > 0) {
                    ids.add(part.trim());
                }
            }
        }
        if (ids.isEmpty()) {
            return new ArrayList<>();
        }
        StringBuilder where = new StringBuilder("id in (");
        for (int i = 0; i < ids.size(); i++) {
            where.append(i == 0 ? "?" : ",?");
        }
        where.append(")");
        return queryHighLights(where.toString(), ids.toArray(new String[0]));
    }

    public BookHighLight queryHighLightByKeyID(long id) {
        ArrayList<BookHighLight> list = queryHighLights("id=?", args(id));
        // Null when no row has the id.
        return list.isEmpty() ? null : list.get(0);
    }

    public BookHighLight queryHighLightByUnique(int bookId, String unique) {
        // The first match in id order, or null.
        ArrayList<BookHighLight> list = queryHighLights("bookid=? and uniquecheck=?",
                new String[]{String.valueOf(bookId), String.valueOf(unique)});
        return list.isEmpty() ? null : list.get(0);
    }

    /** The notes (highlights with a remark) over the same range of the book. */
    public List<BookHighLight> queryHighLightNoteList(int bookId, String positionS, String positionE) {
        // Both NULL and empty remarks are excluded, so plain highlights are left out.
        return queryHighLights("bookid=? and positionS=? and positionE=? and remark is not null and remark<>''",
                new String[]{String.valueOf(bookId), String.valueOf(positionS), String.valueOf(positionE)});
    }

    /* ---------------- web history ---------------- */

    public long insertHistory(HistoryEntry entry) {
        ContentValues values = new ContentValues();
        values.put("info", entry.info);
        long id = insert(TABLE_HISTORY, null, values);
        // recordId is set even when the insert fails, to -1 then.
        entry.recordId = (int) id;
        return id;
    }

    public int deleteHistory(String info) {
        // Removes every row with exactly this info text and returns the count removed.
        return delete(TABLE_HISTORY, "info=?", new String[]{String.valueOf(info)});
    }

    /**
     * By _id, the id insertHistory returns.
     */
    public int deleteHistory(int id) {
        return delete(TABLE_HISTORY, "_id=?", args(id));
    }

    /** History rows where the selection holds, newest first. */
    public Cursor queryHistory(String selection, String[] selectionArgs) {
        // The caller closes the cursor; a null selection reads every row.
        return query(TABLE_HISTORY, null, selection, selectionArgs, null, null, "_id desc");
    }
}
