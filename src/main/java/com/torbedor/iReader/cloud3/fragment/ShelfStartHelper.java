package com.torbedor.iReader.cloud3.fragment;

import com.torbedor.iReader.ui.view.widget.slidingBar.SlidingTabStrip;

/**
 * A click on a tab of the strip: the strip has already turned the pager to it; the fragment keeps
 * which tab the reader chose.
 */
class ShelfStartHelper implements SlidingTabStrip.ITabClickListener {
    final BookNoteDetailFragment fragment;

    ShelfStartHelper(BookNoteDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onTabClick(int position) {
        fragment.lastTabIndex = position;
    }
}
