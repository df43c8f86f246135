package storage;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.tools.LOG;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/**
 * The index of the books whose files are kept in the app's internal storage rather than on the
 * sd card, kept as a sorted id list in SPHelperTemp. PATH asks it where a book's files lie.
 */
public class BookStorageIndex {
    private static final String KEY_INDEX = "book_storage_index";
    private static final BookStorageIndex INSTANCE = new BookStorageIndex();

    private final TreeSet<Integer> mInternalBooks = new TreeSet<>();
    private boolean mLoaded;

    private BookStorageIndex() {
    }

    public static BookStorageIndex getInstance() {
        return INSTANCE;
    }

    /** Loads the index. */
    public synchronized void init() {
        mInternalBooks.clear();
        mInternalBooks.addAll(parse(SPHelperTemp.getInstance().getString(KEY_INDEX, "")));
        mLoaded = true;
    }

    private static TreeSet<Integer> parse(String value) {
        TreeSet<Integer> ids = new TreeSet<>();
        if (value == null || value.length() == 0) {
            return ids;
        }
        for (String part : value.split(",")) {
            try {
                int id = Integer.parseInt(part.trim());
                if (id > 0) {
                    ids.add(id);
                }
            } catch (NumberFormatException e) {
                LOG.e(e);
            }
        }
        return ids;
    }

    private void ensureLoaded() {
        if (!mLoaded) {
            init();
        }
    }

    /** Drops the books that are no longer in the shelf database. */
    public synchronized void clean() {
        ensureLoaded();
        if (mInternalBooks.isEmpty()) {
            return;
        }
        try {
            List<Integer> all = Arrays.asList(DBAdapter.getInstance().getBookShelfIdsArray());
            mInternalBooks.retainAll(all);
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    /** Writes the index back, sorted and without repeats. */
    public synchronized void compact() {
        ensureLoaded();
        StringBuilder sb = new StringBuilder();
        for (Integer id : mInternalBooks) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        SPHelperTemp.getInstance().setString(KEY_INDEX, sb.toString());
    }

    /** Reloads the stored index when it disagrees with the one in memory. */
    public synchronized void checkIndex() {
        TreeSet<Integer> stored = parse(SPHelperTemp.getInstance().getString(KEY_INDEX, ""));
        if (!stored.equals(mInternalBooks)) {
            mInternalBooks.clear();
            mInternalBooks.addAll(stored);
        }
        mLoaded = true;
    }

    public synchronized void add(int bookId) {
        ensureLoaded();
        if (bookId > 0 && mInternalBooks.add(bookId)) {
            compact();
        }
    }

    public synchronized boolean isInternalBook(int bookId) {
        ensureLoaded();
        return mInternalBooks.contains(bookId);
    }
}
