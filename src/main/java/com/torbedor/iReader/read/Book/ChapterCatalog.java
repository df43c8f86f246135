package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;

import java.util.ArrayList;

/**
 * Chapter list of an EPUB book, read from the book file through the layout core. EpubBook builds
 * it on the first catalog request and reuses it afterwards.
 */
public class ChapterCatalog {

    /** Chapters the book holds; 0 until the list is loaded. */
    public int totalCount;
    /** Entries of the catalog as last loaded. */
    public int defaultCount;
    /** Chapters of the book that have no catalog entry. */
    public int extraCount;

    private final BookItem bookItem;
    private ArrayList<ChapterItem> chapters = new ArrayList<ChapterItem>();
    private boolean ready;

    public ChapterCatalog(BookItem bookItem) {
        this.bookItem = bookItem;
    }

    /**
     * Reads the chapter list from the book file and keeps it. Returns an empty list when the file
     * cannot be opened.
     */
    public synchronized ArrayList<ChapterItem> loadChapters() {
        ArrayList<ChapterItem> list = new ArrayList<ChapterItem>();
        ready = false;
        if (bookItem == null || bookItem.mFile == null) {
            chapters = list;
            return list;
        }

        core reader = new core(null) {
        };
        try {
            if (reader.openPosition(bookItem.mFile, null)) {
                int count = reader.getCatalogCount();
                for (int i = 0; i < count; i++) {
                    Object item = reader.getCatalogItemByPositon(i);
                    if (item instanceof ChapterItem) {
                        list.add((ChapterItem) item);
                    }
                }
                totalCount = reader.getChapterCount();
                defaultCount = list.size();
                extraCount = Math.max(0, totalCount - defaultCount);
                ready = true;
            }
        } finally {
            reader.close();
        }
        chapters = list;
        return list;
    }

    /**
     * The kept list when fromCache is set and it still has count entries; otherwise the list is
     * read again from the book file.
     */
    public synchronized ArrayList<ChapterItem> getChapters(boolean fromCache, int count) {
        if (fromCache && ready && chapters.size() == count) {
            return chapters;
        }
        return loadChapters();
    }

    /**
     * Whether the chapter list has been read from the book file.
     */
    public boolean isReady() {
        return ready;
    }
}
