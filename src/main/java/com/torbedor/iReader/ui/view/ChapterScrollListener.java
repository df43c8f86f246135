/*
 * Records each scroll-state change on the owner. Once startSync has created the catalog loader, it
 * also has the loader load the visible chapters for the new state.
 */
package com.torbedor.iReader.ui.view;

import android.widget.AbsListView;

class ChapterScrollListener implements AbsListView.OnScrollListener {
    final ChapterDirectoryView owner;

    ChapterScrollListener(ChapterDirectoryView owner) {
        super();
        this.owner = owner;
    }

    @Override  // android.widget.AbsListView$OnScrollListener
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override  // android.widget.AbsListView$OnScrollListener
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Kept so that a later startSync uses the latest state.
        this.owner.scrollState = scrollState;
        if(this.owner.syncHelper != null) {
            this.owner.syncHelper.loadVisibleChapters(this.owner.listView, scrollState);
        }
    }

}
