/*
 * A ViewPager whose paging can be switched off for the rest of a gesture through a static flag
 * shared by every instance, and which turns child views written in a layout into pages.
 * dispatchTouchEvent resets the flag on each ACTION_DOWN before intercept and touch handling read
 * it, so a call to setIsEnable(false) lasts only until the next press.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读设置和目录窗口里的ViewPager。页内的拖动条拖动时调用setIsEnable(false)，
 * 本次手势内不再翻页；下一次按下时恢复。
 */
public class IreaderViewPager extends ViewPager {

    /**
     * Static, so disabling paging from any page affects every IreaderViewPager at once.
     */
    private static boolean sIsEnable = true;

    public IreaderViewPager(Context context) {
        super(context);
    }

    public IreaderViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Pages written inside the pager in a layout (the reader's settings footer) are shown in
     * their order, unless an adapter is set.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getAdapter() != null || getChildCount() == 0) {
            return;
        }
        final List<View> pages = new ArrayList<View>();
        // The children are snapshotted before setAdapter, so page order follows layout order.
        for (int i = 0; i < getChildCount(); i++) {
            pages.add(getChildAt(i));
        }
        // The pages stay attached, so the layout's owner finds them by id at once.
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = pages.get(position);
                // Pages are already children after inflation, and adding a view that has a parent
                // throws, so only detached pages are added.
                if (page.getParent() == null) {
                    container.addView(page);
                }
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Once removed, a page has no parent, so instantiateItem adds it back when the
                // page is scrolled to again.
                container.removeView((View) object);
            }
        });
    }

    public static void setIsEnable(boolean enable) {
        sIsEnable = enable;
    }

    public static boolean isEnable() {
        return sIsEnable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The reset runs before super, so the intercept and touch checks for this same down event
        // already see paging enabled.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            sIsEnable = true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // When paging is disabled, the short-circuit means ViewPager's own handler is not
            // called at all. An IllegalArgumentException from super is treated as no intercept.
            return sIsEnable && super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return sIsEnable && super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
