/*
 * Click handler that casts the owning fragment's presenter to BookShelfAllPresenterBase and asks
 * it to clear the search; a presenter of another type makes the cast throw ClassCastException.
 */
package com.torbedor.iReader.bookshelf.ui.fragment;

import android.view.View;

import app.bookshelf.presenter.BookShelfAllPresenterBase;

class ActionClickListener implements View.OnClickListener {
    final BookShelfAllFragmentBase fragment;

    ActionClickListener(BookShelfAllFragmentBase owner) {
        fragment = owner;
    }

    @Override
    public void onClick(View v) {
        ((BookShelfAllPresenterBase) fragment.mPresenter).clearSearch();
    }
}
