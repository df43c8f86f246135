package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.read.Book.BookManager;

/**
 * Writes the book record with its new book id back to the shelf, off the main thread.
 */
class BookIdSyncTask implements Runnable {
    final BookBrowserFragment fragment;

    BookIdSyncTask(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.mBook != null) {
            BookManager.update(fragment.mBook.getBookItem());
        }
    }
}
