/*
 * Retries loading when the empty or error view is clicked: the view goes back to its loading state
 * and the presenter reloads the notes.
 */
package com.torbedor.iReader.cloud3.fragment;

import android.view.View;

import com.torbedor.iReader.ui.view.widget.CommonEmptyView;

class EmptyViewClickListener implements CommonEmptyView.OnViewClickListener {
    final BookNoteDetailFragment fragment;

    EmptyViewClickListener(BookNoteDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.emptyView.loading();
        fragment.mPresenter.restoreNotes();
    }
}
