package bookpath;

import com.torbedor.iReader.app.PATH;

/**
 * Paths of an online book's files, by its id as text: the book's own folder and its attachment
 * (the resources packed for the book before its chapters).
 */
public class BookPathUtil {

    public static String getBookPath(String bookId) {
        return PATH.getSerializedEpubBookDir(Integer.parseInt(bookId));
    }

    public static String getAttachmentPath(String bookId) {
        return PATH.getSerializedEpubPreResPathName(Integer.parseInt(bookId));
    }
}
