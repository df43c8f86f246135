package bookcache;

import android.util.SparseArray;

/**
 * Reading state of books, by book id; a book's entry is dropped when the reader releases it.
 */
public class BookStateManager {

    private static final BookStateManager sInstance = new BookStateManager();

    private final SparseArray<Object> mEntries = new SparseArray<Object>();

    public static BookStateManager getInstance() {
        return sInstance;
    }

    public synchronized void clear(int bookId) {
        mEntries.remove(bookId);
    }
}
