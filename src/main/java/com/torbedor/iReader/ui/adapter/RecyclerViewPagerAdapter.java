/*
 * Pages of the linked-list tabs. Each LinkageRecyclerViewPagerTab supplies its own View as the
 * page and its own title for the tab strip, and ViewPagesAdapter handles attaching and detaching
 * the Views.
 */
package com.torbedor.iReader.ui.adapter;

import android.view.View;

import com.torbedor.iReader.ui.view.widget.linkageView.LinkageRecyclerViewPagerTab;

import java.util.List;

/**
 * 联动列表tab页的ViewPager适配器，标题取自各tab
 */
public class RecyclerViewPagerAdapter extends ViewPagesAdapter<LinkageRecyclerViewPagerTab> {

    public RecyclerViewPagerAdapter(List<LinkageRecyclerViewPagerTab> tabs) {
        super(tabs);
    }

    @Override
    protected View getPageView(LinkageRecyclerViewPagerTab tab) {
        return tab.getView();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mPages.get(position).getPageTitle();
    }
}
