package com.torbedor.iReader.read.Core.Class;

/**
 * What the reader keeps of the book the engine works on; reset when a book is opened so nothing
 * of the book before carries over.
 */
public class CoreCache {

    private static CoreCache sInstance;

    private String mBookPath = "";

    public static synchronized CoreCache getInstance() {
        if (sInstance == null) {
            sInstance = new CoreCache();
        }
        return sInstance;
    }

    public void reset(String bookPath) {
        mBookPath = bookPath == null ? "" : bookPath;
    }

}
