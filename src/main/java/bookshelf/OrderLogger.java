package bookshelf;

import com.torbedor.iReader.online.ReadRecordManager;

/**
 * 订购记录: ids of books ordered from the store page whose order the reader still has to check,
 * kept per account by ReadRecordManager.
 */
public final class OrderLogger {

    private OrderLogger() {
    }

    public static void log(int bookId) {
        ReadRecordManager.getInstance().addRecord(bookId);
        ReadRecordManager.getInstance().saveRecords();
    }

    public static boolean hasRecord(int bookId) {
        return ReadRecordManager.getInstance().hasRecord(bookId);
    }

    /** The order check found nothing for bookId: its record is done with. */
    public static void logEmptyMessage(int bookId) {
        ReadRecordManager.getInstance().removeRecord(bookId);
        ReadRecordManager.getInstance().saveRecords();
    }

    /** The records are kept under the account's hash, so they are read again for the new one. */
    public static void onAccountChanged() {
        ReadRecordManager.getInstance().loadRecords();
    }
}
