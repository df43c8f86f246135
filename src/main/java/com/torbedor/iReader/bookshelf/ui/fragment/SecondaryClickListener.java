/*
 * Click handler that casts the owning fragment's presenter to BookShelfAllPresenterBase and
 * forwards the click as a search action.
 */
package com.torbedor.iReader.bookshelf.ui.fragment;

import android.view.View;

import app.bookshelf.presenter.BookShelfAllPresenterBase;

class SecondaryClickListener implements View.OnClickListener {
    final BookShelfAllFragmentBase fragment;

    SecondaryClickListener(BookShelfAllFragmentBase owner) {
        fragment = owner;
    }

    @Override
    public void onClick(View v) {
        ((BookShelfAllPresenterBase) fragment.mPresenter).onSearchAction();
    }
}
