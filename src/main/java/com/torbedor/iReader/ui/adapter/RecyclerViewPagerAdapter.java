package com.torbedor.iReader.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.ui.view.widget.linkageView.LinkageRecyclerViewPagerTab;

import java.util.List;

/**
 * 联动列表tab页的ViewPager适配器，标题取自各tab
 */
public class RecyclerViewPagerAdapter extends PagerAdapter {

    private final List<LinkageRecyclerViewPagerTab> mTabs;

    public RecyclerViewPagerAdapter(List<LinkageRecyclerViewPagerTab> tabs) {
        mTabs = tabs;
    }

    @Override
    public int getCount() {
        return mTabs == null ? 0 : mTabs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mTabs.get(position).getView();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).getPageTitle();
    }
}
