package com.torbedor.iReader.idea.bean;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The local highlights of a book, read again by init and kept by key as the subclass takes them.
 */
abstract class HighLightGroup<K, V> {
    final HashMap<K, V> mMap = new HashMap<>();
    private BookItem mBookItem;

    HighLightGroup(BookItem bookItem) {
        mBookItem = bookItem;
        init();
    }

    /** Keeps the highlight, or not. */
    abstract void take(BookHighLight highLight);

    public synchronized void init() {
        mMap.clear();
        if (mBookItem == null) {
            return;
        }
        ArrayList<BookHighLight> list = DBAdapter.getInstance().queryHighLightsList(mBookItem.mBookID);
        if (list == null) {
            return;
        }
        for (BookHighLight highLight : list) {
            take(highLight);
        }
    }
}
