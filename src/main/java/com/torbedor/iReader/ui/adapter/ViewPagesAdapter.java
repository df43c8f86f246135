/*
 * Pager adapter whose pages are ready-made Views supplied by the page objects; subclasses say
 * which View belongs to each page.
 */
package com.torbedor.iReader.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager适配器：每页是一个现成的View（挂上前从原父View摘下），子类给出页的View和标题
 */
public abstract class ViewPagesAdapter<T> extends PagerAdapter {

    protected final List<T> mPages;

    protected ViewPagesAdapter(List<T> pages) {
        mPages = pages;
    }

    protected abstract View getPageView(T page);

    @Override
    public int getCount() {
        return mPages == null ? 0 : mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the View itself as the page key, so a page matches only its own
        // View.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getPageView(mPages.get(position));
        // addView throws IllegalStateException for a View that already has a parent, so a page
        // still attached elsewhere is detached first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This only detaches the View and leaves the page object as it is, so the next
        // instantiateItem asks getPageView for the View again.
        container.removeView((View) object);
    }
}
