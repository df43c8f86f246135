/*
 * Keeps track of which message tab is visible in the ViewPager. On each page selection, the tab
 * shown before gets onPageHidden and the fragment's current tab gets onPageShown.
 */
package com.torbedor.iReader.ui.fragment;

import android.support.v4.view.ViewPager;

import com.torbedor.iReader.message.fragment.MessageCommonFragment;

/**
 * 消息中心Tab切换监听：通知离开的Tab和新显示的Tab
 */
class PageChangeListener implements ViewPager.OnPageChangeListener {
    final MessageFragment fragment;
    /**
     * This is the tab last told onPageShown. It is null until the first selection, so the first
     * switch hides nothing.
     */
    private MessageCommonFragment mShown;

    PageChangeListener(MessageFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (mShown != null) {
            mShown.onPageHidden();
        }
        mShown = fragment.getCurrentFragment();
        if (mShown != null) {
            mShown.onPageShown();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
