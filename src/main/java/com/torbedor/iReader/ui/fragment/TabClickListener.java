/*
 * Handles taps on tab views whose tag holds the tab index. Taps caught by Util.inQuickClick(100)
 * are dropped. A tap on another tab selects it, a tap on the current tab sends message 910030 to
 * the fragment's handler, and onTabChanged follows both cases.
 */
package com.torbedor.iReader.ui.fragment;

import android.view.View;

import com.torbedor.iReader.tools.Util;

import com.torbedor.iReader.bookshelf.ui.MainTabConfig.TabFactory;

class TabClickListener implements View.OnClickListener {
    final MainTabFragment tabFragment;

    TabClickListener(MainTabFragment tabFragment) {
        this.tabFragment = tabFragment;
    }

    @Override
    public void onClick(View v) {
        if (Util.inQuickClick(100)) {
            return;
        }
        // The view's tag must be an Integer; a missing tag fails when it is unboxed here.
        int tag = (Integer) v.getTag();
        if (tag != TabFactory.currentIndex) {
            tabFragment.selectTab(tag);
            tabFragment.handleTabClick(tag);
        } else {
            tabFragment.getHandler().sendEmptyMessage(910030);
        }
        tabFragment.onTabChanged();
    }
}
