package bookshelf;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.item.BookStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import model.BookItem2;

/**
 * 书架数据
 * <p>
 * The books of the shelf as the booklist and shelfitem tables hold them: root items (books and
 * folders, a folder holding its books in children) in shelf order, the folder being shown, the
 * edit-mode selection and the search keyword.
 */
public final class BookShelfManager {
    /** folder id of the shelf root ("全部图书") */
    public static final int ROOT_FOLDER_ID = 1;
    private static final long HIDDEN_ORDER = 100000000;

    private static BookShelfManager sInstance;

    private final CopyOnWriteArrayList<BookItem2> mAllItems = new CopyOnWriteArrayList<BookItem2>();
    private final CopyOnWriteArrayList<BookItem2> mFolderItems = new CopyOnWriteArrayList<BookItem2>();
    private int mFolderId = ROOT_FOLDER_ID;
    private List<BookItem2> mBookList;
    private volatile boolean mLoaded;
    private boolean mEditMode;
    // null: not in search mode
    private String mSearchKeyword;

    private BookShelfManager() {
    }

    public static synchronized BookShelfManager getInstance() {
        if (sInstance == null) {
            sInstance = new BookShelfManager();
        }
        return sInstance;
    }

    /******************      数据加载      ************************/

    public void loadBooks() {
        reload();
    }

    public void refreshBooks() {
        reload();
    }

    public void refresh() {
        reload();
    }

    /**
     * Reads the shelf again from the database; the folder being shown is looked up again in the
     * new data. The grids read these lists on the main thread and are told of a change there, so
     * a reload on another thread (a move, a delete) hands the new shelf over to the main thread,
     * ahead of the messages the thread sends after it.
     */
    public synchronized void reload() {
        final List<BookItem2> items = queryShelf();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setItems(items);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                setItems(items);
            }
        });
    }

    private synchronized void setItems(List<BookItem2> items) {
        mAllItems.clear();
        mAllItems.addAll(items);
        mLoaded = true;
        resolveFolder();
    }

    /** The next access reads the shelf from the database again. */
    public synchronized void clearCache() {
        mLoaded = false;
    }

    private void ensureLoaded() {
        if (!mLoaded) {
            setItems(queryShelf());
        }
    }

    private List<BookItem2> queryShelf() {
        Map<Integer, BookItem2> folders = new HashMap<Integer, BookItem2>();
        List<BookItem2> roots = new ArrayList<BookItem2>();
        Cursor c = null;
        try {
            c = DBAdapter.getInstance().rawQuery("select * from shelfitem where shelfItemType = 2", null);
            while (c != null && c.moveToNext()) {
                BookItem2 folder = new BookItem2();
                folder.itemType = BookItem2.ITEM_TYPE_FOLDER;
                folder.shelfId = parseInt(getString(c, "item_ext_txt2"));
                folder.shelfName = getString(c, "shelfItemClass");
                folder.name = folder.shelfName;
                folder.pinyin = getString(c, "item_ext_txt1");
                folder.shelfOrder = getLong(c, "shelfItemOrder", -1);
                folder.shelfOrderInFolder = getLong(c, "shelfItemOrderInFolder", -1);
                folder.children = new ArrayList<BookItem2>();
                if (folder.shelfId > ROOT_FOLDER_ID && !folders.containsKey(folder.shelfId)) {
                    folders.put(folder.shelfId, folder);
                    roots.add(folder);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        try {
            c = DBAdapter.getInstance().rawQuery("select * from booklist y left join shelfitem x on x.shelfItemId = y.id"
                    + " where ifnull(y.shelfhide, 0) <> 1 order by y.id desc", null);
            while (c != null && c.moveToNext()) {
                BookItem2 book = readBook(c);
                // the place of the net-book group entry, which is not a shelf book
                if (book.shelfOrder == HIDDEN_ORDER) {
                    continue;
                }
                int shelfType = (int) getLong(c, "shelfItemType", BookItem2.ITEM_TYPE_BOOK);
                BookItem2 folder = shelfType == BookItem2.ITEM_TYPE_IN_FOLDER ? folders.get(book.shelfId) : null;
                if (folder != null) {
                    book.itemType = BookItem2.ITEM_TYPE_IN_FOLDER;
                    folder.children.add(book);
                } else {
                    book.itemType = BookItem2.ITEM_TYPE_BOOK;
                    roots.add(book);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // Books without a shelf row (order -1) come first, newest first; then shelf order.
        Comparator<BookItem2> order = new Comparator<BookItem2>() {
            @Override
            public int compare(BookItem2 a, BookItem2 b) {
                if (a.shelfOrder != b.shelfOrder) {
                    return a.shelfOrder < b.shelfOrder ? -1 : 1;
                }
                if (a.shelfOrderInFolder != b.shelfOrderInFolder) {
                    return a.shelfOrderInFolder < b.shelfOrderInFolder ? -1 : 1;
                }
                return b.id - a.id;
            }
        };
        Comparator<BookItem2> orderInFolder = new Comparator<BookItem2>() {
            @Override
            public int compare(BookItem2 a, BookItem2 b) {
                if (a.shelfOrderInFolder != b.shelfOrderInFolder) {
                    return a.shelfOrderInFolder < b.shelfOrderInFolder ? -1 : 1;
                }
                return b.id - a.id;
            }
        };
        Collections.sort(roots, order);
        for (BookItem2 folder : folders.values()) {
            Collections.sort(folder.children, orderInFolder);
        }
        return roots;
    }

    private static BookItem2 readBook(Cursor c) {
        BookItem2 book = new BookItem2();
        book.id = (int) getLong(c, "id", 0);
        book.bookId = (int) getLong(c, "bookid", 0);
        book.name = nonNull(getString(c, "name"));
        book.bookType = (int) getLong(c, "type", 0);
        book.filePath = getString(c, "path");
        book.coverPath = getString(c, "coverpath");
        book.author = getString(c, "author");
        book.readPosition = getString(c, "readposition");
        book.readPercent = getString(c, "readpercent");
        book.charset = getString(c, "charset");
        book.downloadStatus = (int) getLong(c, "downstatus", 0);
        book.downloadUrl = getString(c, "downurl");
        book.downloadTotal = (int) getLong(c, "downtotalsize", 0);
        book.publisher = getString(c, "pubisher");
        book.tags = getString(c, "tags");
        book.pinyin = getString(c, "pinyin");
        book.pinyinAll = getString(c, "ext_txt3");
        book.autoOrder = (int) getLong(c, "autoorder", 0);
        book.readTime = getLong(c, "readlasttime", 0);
        book.shelfId = parseInt(getString(c, "item_ext_txt2"));
        book.shelfName = getString(c, "shelfItemClass");
        book.shelfOrder = getLong(c, "shelfItemOrder", -1);
        book.shelfOrderInFolder = getLong(c, "shelfItemOrderInFolder", -1);
        book.isAudio = book.bookType == 26 || book.bookType == 27;
        BookStatus state = null;
        if (book.bookId != 0 && !TextUtils.isEmpty(book.filePath)) {
            try {
                state = DBAdapter.getInstance().initState(book.filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        book.coverState = state == null ? new BookStatus() : state;
        return book;
    }

    private static String nonNull(String name) {
        return name == null ? "" : name;
    }

    private static String getString(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? null : c.getString(index);
    }

    private static long getLong(Cursor c, String column, long def) {
        int index = c.getColumnIndex(column);
        return index < 0 || c.isNull(index) ? def : c.getLong(index);
    }

    private static int parseInt(String s) {
        try {
            return TextUtils.isEmpty(s) ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /******************      列表      ************************/

    private void resolveFolder() {
        mFolderItems.clear();
        if (mFolderId <= ROOT_FOLDER_ID) {
            return;
        }
        for (BookItem2 item : mAllItems) {
            if (item.isFolder() && item.shelfId == mFolderId) {
                if (item.children != null) {
                    mFolderItems.addAll(item.children);
                }
                return;
            }
        }
    }

    /** Shows the books of folder folderId; an id of 1 or less is the shelf root. */
    public synchronized void loadFolder(int folderId) {
        ensureLoaded();
        mFolderId = folderId;
        resolveFolder();
    }

    /** Leaves the folder screen. */
    public synchronized void release() {
        mFolderId = ROOT_FOLDER_ID;
        mFolderItems.clear();
        mBookList = null;
    }

    private List<BookItem2> rootList() {
        if (!TextUtils.isEmpty(mSearchKeyword)) {
            return BookShelfUtil.filterBooks(mAllItems, mSearchKeyword);
        }
        return mAllItems;
    }

    /** The list the grid shows: the open folder's books, or the (filtered) shelf root. */
    public synchronized List<BookItem2> getBooks(boolean inFolder) {
        ensureLoaded();
        return inFolder ? mFolderItems : rootList();
    }

    public synchronized BookItem2 getBook(boolean inFolder, int index) {
        List<BookItem2> list = getBooks(inFolder);
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    public synchronized int getCount(boolean inFolder) {
        return getBooks(inFolder).size();
    }

    /** The items of the screen being shown: the open folder, else the shelf root. */
    public synchronized CopyOnWriteArrayList<BookItem2> getCurrentItems() {
        ensureLoaded();
        if (mFolderId > ROOT_FOLDER_ID) {
            return mFolderItems;
        }
        return new CopyOnWriteArrayList<BookItem2>(rootList());
    }

    public synchronized CopyOnWriteArrayList<BookItem2> getAllItems() {
        ensureLoaded();
        return mAllItems;
    }

    /** Root items (books and folders with their books), for the cloud backup. */
    public synchronized List<BookItem2> getShelfItems() {
        ensureLoaded();
        return new ArrayList<BookItem2>(mAllItems);
    }

    public synchronized List<BookItem2> getShelfBooks() {
        return getShelfItems();
    }

    public synchronized CopyOnWriteArrayList<BookItem2> getFolders() {
        ensureLoaded();
        CopyOnWriteArrayList<BookItem2> folders = new CopyOnWriteArrayList<BookItem2>();
        for (BookItem2 item : mAllItems) {
            if (item.isFolder()) {
                folders.add(item);
            }
        }
        return folders;
    }

    /** A folder id no folder uses yet; 1 is the shelf root, so ids start at 2. */
    public synchronized int newFolderId() {
        ensureLoaded();
        int max = ROOT_FOLDER_ID;
        for (BookItem2 item : mAllItems) {
            if (item.isFolder() && item.shelfId > max) {
                max = item.shelfId;
            }
        }
        return max + 1;
    }

    /******************      编辑模式与选择      ************************/

    public synchronized boolean isEditMode() {
        return mEditMode;
    }

    /** Enters edit mode on the list the screen shows. */
    public synchronized void setBookList(List<BookItem2> bookList) {
        mBookList = bookList;
        mEditMode = true;
    }

    private List<BookItem2> editList() {
        if (mBookList != null) {
            return mBookList;
        }
        return mFolderId > ROOT_FOLDER_ID ? mFolderItems : rootList();
    }

    public synchronized void addSelected(List<BookItem2> list, BookItem2 item) {
        if (item != null) {
            item.selected = true;
        }
    }

    public synchronized void removeSelected(List<BookItem2> list, BookItem2 item) {
        if (item != null) {
            item.selected = false;
        }
    }

    /** Selects every item of the edit list; the shelf stays in edit mode. */
    public synchronized void selectAll() {
        for (BookItem2 item : editList()) {
            item.selected = true;
        }
        mEditMode = true;
    }

    /** Clears every selection and leaves edit mode. */
    public synchronized void deselectAll() {
        for (BookItem2 item : mAllItems) {
            item.selected = false;
            if (item.children != null) {
                for (BookItem2 child : item.children) {
                    child.selected = false;
                }
            }
        }
        mEditMode = false;
        mBookList = null;
    }

    public synchronized boolean isAllSelected() {
        List<BookItem2> list = editList();
        return list.size() > 0 && countSelectedIn(list) == list.size();
    }

    public synchronized int countSelectedIn(List<BookItem2> list) {
        int count = 0;
        if (list != null) {
            for (BookItem2 item : list) {
                if (item.selected) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Clears the selection of every item that is not on the screen of folder folderId. */
    public synchronized void clearFolderSelection(int folderId) {
        ensureLoaded();
        for (BookItem2 item : mAllItems) {
            if (folderId > ROOT_FOLDER_ID) {
                if (item.isFolder() && item.shelfId == folderId) {
                    continue;
                }
                item.selected = false;
            }
            if (item.children != null && (folderId <= ROOT_FOLDER_ID || item.shelfId != folderId)) {
                for (BookItem2 child : item.children) {
                    child.selected = false;
                }
            }
        }
    }

    public synchronized boolean isFolderAllSelected(List<BookItem2> list) {
        return list != null && list.size() > 0 && countSelectedIn(list) == list.size();
    }

    /** Selects every item of list; true if anything changed. */
    public synchronized boolean selectFolder(List<BookItem2> list) {
        return setSelected(list, true);
    }

    public synchronized boolean deselectFolder(List<BookItem2> list) {
        return setSelected(list, false);
    }

    private boolean setSelected(List<BookItem2> list, boolean selected) {
        boolean changed = false;
        if (list != null) {
            for (BookItem2 item : list) {
                if (item.selected != selected) {
                    item.selected = selected;
                    changed = true;
                }
            }
        }
        return changed;
    }

    /** The selected items of the screen being shown (a selected folder counts once). */
    public synchronized List<BookItem2> getSelectedBooks() {
        List<BookItem2> selected = new ArrayList<BookItem2>();
        for (BookItem2 item : getCurrentItems()) {
            if (item.selected) {
                selected.add(item);
            }
        }
        return selected;
    }

    public synchronized int getSelectedCount() {
        return getSelectedBooks().size();
    }

    /******************      搜索      ************************/

    public synchronized boolean isSearchMode() {
        return mSearchKeyword != null;
    }

    public synchronized String getSearchKeyword() {
        return mSearchKeyword;
    }

    /** Filters the shelf root by keyword; true if the keyword changed. */
    public synchronized boolean filterKeyword(String keyword) {
        String key = keyword == null ? "" : keyword.trim();
        if (key.equals(mSearchKeyword)) {
            return false;
        }
        mSearchKeyword = key;
        return true;
    }

    /** Shows the whole shelf again but stays in search mode. */
    public synchronized void resetSearch() {
        if (mSearchKeyword != null) {
            mSearchKeyword = "";
        }
    }

    /** Leaves search mode. */
    public synchronized void clearSearchKeyword() {
        mSearchKeyword = null;
    }
}
