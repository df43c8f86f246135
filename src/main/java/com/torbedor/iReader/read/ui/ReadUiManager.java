package com.torbedor.iReader.read.ui;

import java.util.HashMap;

/**
 * Auto-order choices made while reading (by book id), which the reader applies to the open book
 * when it resumes.
 */
public class ReadUiManager {
    private static ReadUiManager sInstance;
    private final HashMap<Integer, Boolean> mAutoOrder = new HashMap<>();

    public static synchronized ReadUiManager getInstance() {
        if (sInstance == null) {
            sInstance = new ReadUiManager();
        }
        return sInstance;
    }

    public synchronized void onAutoOrderChanged(int bookId, boolean isOrder) {
        mAutoOrder.put(bookId, isOrder);
    }

    public synchronized boolean contains(int bookId) {
        return mAutoOrder.containsKey(bookId);
    }

    public synchronized boolean isAutoOrder(int bookId) {
        Boolean order = mAutoOrder.get(bookId);
        return order != null && order;
    }

    public synchronized void clear() {
        mAutoOrder.clear();
    }
}
