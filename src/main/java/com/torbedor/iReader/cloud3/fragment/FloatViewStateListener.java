package com.torbedor.iReader.cloud3.fragment;

import com.torbedor.iReader.ui.view.widget.linkageView.LinkageOutRecyclerViewAdapter;

/**
 * Shows the toolbar title (the book) once the head has scrolled away and the tab strip floats, and
 * hides it again when the head comes back.
 */
class FloatViewStateListener implements LinkageOutRecyclerViewAdapter.OnFloatViewStateChangeListener {
    final BookNoteDetailFragment fragment;

    FloatViewStateListener(BookNoteDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFloatViewStateChange(boolean shown) {
        fragment.setToolbarTitleShown(shown);
    }
}
