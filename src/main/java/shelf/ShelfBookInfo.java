package shelf;

/**
 * The book the reader just closed, as it tells the bookshelf (message 1111115), so the shelf can
 * show it at its place.
 */
public class ShelfBookInfo {
    public int resourceType;
    public String filePath;
    public String coverPath;
    public int type;
    public String name;
    public int bookId;
    public boolean inFolder;
}
