/*
 * Keeps the setting pager's two tab headers in step with the selected page. It records the page in
 * the static ReadFooterSettingLayout.gLastItemIndex, which all instances share.
 */
package com.torbedor.iReader.ui.view;

import android.support.v4.view.ViewPager;

class StylePageChangeListener implements ViewPager.OnPageChangeListener {
    final ReadFooterSettingLayout pagerLayout;

    StylePageChangeListener(ReadFooterSettingLayout layout) {
        pagerLayout = layout;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Stored for every position, including those the tab code below ignores.
        ReadFooterSettingLayout.gLastItemIndex = position;
        // Only pages 0 and 1 update the tabs. mTab needs at least two children.
        if (position == 0) {
            pagerLayout.mTab.getChildAt(0).setSelected(true);
            pagerLayout.mTab.getChildAt(1).setSelected(false);
        } else if (position == 1) {
            pagerLayout.mTab.getChildAt(0).setSelected(false);
            pagerLayout.mTab.getChildAt(1).setSelected(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
