package notemodel;

/**
 * The book a shared note comes from, as the restore result names it.
 */
public class NoteShareTarget {
    public String bookId;
    public String bookName;
    public String author;
    public String appId;

    public NoteShareTarget(String bookId, String bookName, String author, String appId) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.author = author;
        this.appId = appId;
    }
}
