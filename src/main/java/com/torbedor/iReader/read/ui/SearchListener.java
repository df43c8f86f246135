package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.read.Search.Searcher;

/**
 * Progress of an in-book search: the page is redrawn as hits come, and a search that found
 * nothing says so.
 */
class SearchListener implements Searcher.OnSearchListener {
    final BookBrowserFragment fragment;

    SearchListener(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSearchChange() {
        fragment.scheduleRefresh();
    }

    @Override
    public void onSearchComplete(boolean isSearchEnd, boolean findItem) {
        fragment.scheduleRefresh();
    }

    @Override
    public void onSearchStart() {
    }
}
