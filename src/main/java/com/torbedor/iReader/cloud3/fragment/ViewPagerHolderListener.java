/*
 * Connects the outer list's view-pager row to the fragment: creation builds the tabs, binding
 * records the pager, builds the tabs if creation did not and then fills them, and unbinding clears
 * pagerBound.
 */
package com.torbedor.iReader.cloud3.fragment;

import com.torbedor.iReader.ui.view.widget.linkageView.LinkageOutRecyclerViewAdapter;
import com.torbedor.iReader.ui.view.widget.linkageView.LinkageViewPager;

class ViewPagerHolderListener implements LinkageOutRecyclerViewAdapter.IViewPagerHolderListener {
    final BookNoteDetailFragment fragment;

    ViewPagerHolderListener(BookNoteDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onViewPagerHolderCreate(LinkageViewPager viewPager) {
        // 首次创建只初始化tab 不绑定数据
        fragment.initPagerTabs(viewPager);
    }

    @Override
    public void onViewPagerHolderBind(LinkageViewPager viewPager) {
        fragment. viewPager = viewPager;
        // pagerInitialized guards against building a second set of tabs when create already ran.
        if (!fragment.pagerInitialized) {
            fragment.initPagerTabs(viewPager);
        }
        fragment.refreshPagerTabs(viewPager);
        fragment.pagerBound = true;
    }

    @Override
    public void onViewPagerHolderUnbind() {
        fragment.pagerBound = false;
    }
}
