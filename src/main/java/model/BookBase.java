package model;

/**
 * A book on this device as the note merge looks it up by its server book id: id is the local
 * book id the merged notes are stored under.
 */
public class BookBase {
    public int id;
    public String bookId;

    public BookBase(int id, String bookId) {
        this.id = id;
        this.bookId = bookId;
    }
}
