/*
 * Deferred task that holds one book item and, when run, asks the fragment's presenter to open the
 * book browser for it, passing false as the flag.
 */
package com.torbedor.iReader.bookshelf.ui.fragment;

import app.bookshelf.presenter.BookShelfPresenter;
import model.BookItem2;

class PresenterLoadRunnable implements Runnable {
    final BookShelfFragment fragment;
    final BookItem2 item;

    PresenterLoadRunnable(BookShelfFragment owner, BookItem2 book) {
        this.fragment = owner;
        this.item = book;
    }

    @Override
    public void run() {
        fragment.mPresenter.openBookBrowser(false, item);
    }
}
