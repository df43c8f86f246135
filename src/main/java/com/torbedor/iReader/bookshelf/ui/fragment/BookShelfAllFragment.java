package com.torbedor.iReader.bookshelf.ui.fragment;

import com.torbedor.iReader.app.APP;
import com.torbedor.read.iReader.plugin.R;

import app.bookshelf.presenter.BookShelfAllPresenter;

/**
 * 全部图书: every book and folder of the shelf.
 */
public class BookShelfAllFragment extends BookShelfAllFragmentBase<BookShelfAllPresenter> {

    public BookShelfAllFragment() {
        setPresenter(new BookShelfAllPresenter(this));
    }

    @Override
    protected boolean isInFolder() {
        return false;
    }

    @Override
    protected String getTitle() {
        return APP.getString(R.string.bookshelf_all_books);
    }

    @Override
    public String getEventPageName() {
        return "bookshelf_all";
    }
}
