/*
 * Turns a tap on a search result into a jump. It hides the keyboard and navigation bar, stops the
 * searcher and closes the search window. If the adapter returns an item, it highlights the
 * keywords, moves the book to the result's start position and shows the quick menu.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;
import android.widget.AdapterView;

import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.read.Search.SearchItem;
import com.torbedor.iReader.ui.window.WindowReadSearch;

class SearchItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        searchWindow.hideInput();
        SystemBarUtil.closeNavigationBar(fragment.getActivity());
        if (fragment.mSearcher != null) {
            fragment.mSearcher.exit();
        }
        fragment.mControl.dissmiss(searchWindow.getId());
        SearchItem item = (SearchItem) searchWindow.mSearchBaseAdapter.getItem(position);
        if (item != null) {
            // The chosen index is recorded in the searcher, and the highlight keywords are set on
            // layoutCore before the jump.
            fragment.mSearcher.setSelectPosition(position);
            fragment.layoutCore.enterSearchHighlight(fragment.mSearcher.getSearchKeywords());
            fragment.mBook.gotoPosition(item.mSearchPositionS);
            fragment.showQuickMenu();
        }
    }

    SearchItemClickListener(BookBrowserFragment fragment, WindowReadSearch searchWindow) {
        this.fragment = fragment;
        this.searchWindow = searchWindow;
    }

    final BookBrowserFragment fragment;
    final WindowReadSearch searchWindow;
}
