/*
 * Logs the book of a pending order through OrderLogger, given a book id or a file path.
 */
package order;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.core.fee.FeeOrder;
import com.torbedor.iReader.read.Book.BookItem;

import bookshelf.OrderLogger;

/**
 * 订单结束时记录仍待确认的订单，阅读页随后核对
 */
public class OrderRecorder {

    /**
     * @param status  订单状态，FeeOrder.STATE_PENDING 表示等待确认
     * @param bookKey 书籍id或书籍文件路径
     */
    public static void record(int status, String bookKey) {
        // Any other status, or an empty key, is ignored.
        if (status != FeeOrder.STATE_PENDING || TextUtils.isEmpty(bookKey)) {
            return;
        }
        int bookId;
        // Key "1024" becomes id 1024; a path fails to parse and is looked up in the shelf
        // database, giving 0 when absent.
        try {
            bookId = Integer.parseInt(bookKey);
        } catch (NumberFormatException e) {
            BookItem book = DBAdapter.getInstance().queryBook(bookKey);
            bookId = book == null ? 0 : book.mBookID;
        }
        if (bookId > 0) {
            OrderLogger.log(bookId);
        }
    }
}
