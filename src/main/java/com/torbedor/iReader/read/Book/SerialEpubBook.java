package com.torbedor.iReader.read.Book;

/**
 * An online book published chapter by chapter; it is over once its last chapter is out.
 */
public class SerialEpubBook extends EpubBook {

    protected SerialEpubBook(String bookPath) {
        super(bookPath);
    }

    public boolean isBookOver() {
        return isCompleted();
    }
}
