package cache;

import java.util.HashMap;
import java.util.Map;

/**
 * Data kept in memory for an open book, by book id; released when the reader closes the book.
 */
public class BookCache {

    private static final Map<Integer, Object> sCache = new HashMap<Integer, Object>();

    public static synchronized void release(int bookId) {
        sCache.remove(bookId);
    }
}
