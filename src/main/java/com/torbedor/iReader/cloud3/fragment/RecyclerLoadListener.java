package com.torbedor.iReader.cloud3.fragment;

import com.torbedor.iReader.ui.view.widget.linkageView.LinkageRecyclerViewPagerTab;

/**
 * The end of a tab's list: a book's notes come in one piece, so there is never more to load and
 * the tab ends loading as it is (empty or with items).
 */
class RecyclerLoadListener implements LinkageRecyclerViewPagerTab.IRecyclerViewLoadListener {
    final BookNoteDetailFragment fragment;

    RecyclerLoadListener(BookNoteDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onLoadMore(LinkageRecyclerViewPagerTab tab) {
        int count = tab.getRecyclerView().getAdapter() == null ? 0 : tab.getRecyclerView().getAdapter().getItemCount();
        tab.onLoadingEnd(1, count == 0 ? LinkageRecyclerViewPagerTab.STATE_EMPTY : LinkageRecyclerViewPagerTab.STATE_HAS_DATA);
    }
}
