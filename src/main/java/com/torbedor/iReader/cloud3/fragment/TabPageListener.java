package com.torbedor.iReader.cloud3.fragment;

import android.support.v4.view.ViewPager;

/**
 * Follows the tab pages: on a new page it keeps its index and redraws the strip's titles.
 */
class TabPageListener implements ViewPager.OnPageChangeListener {
    final BookNoteDetailFragment fragment;

    TabPageListener(BookNoteDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        fragment.lastTabIndex = position;
        fragment.updateTabStrip(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
