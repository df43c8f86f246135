package bookcache;

import android.util.SparseArray;

/**
 * Cached data of books, by book id; a book's entry is dropped when the reader releases it.
 */
public class BookCacheManager {

    private static final BookCacheManager sInstance = new BookCacheManager();

    private final SparseArray<Object> mEntries = new SparseArray<Object>();

    public static BookCacheManager getInstance() {
        return sInstance;
    }

    public synchronized void clear(int bookId) {
        mEntries.remove(bookId);
    }
}
