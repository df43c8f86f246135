/*
 * A FrameLayout that owns a horizontal tab bar pinned to the bottom and sizes every other child to
 * the space above it. The constructor creates and adds the bar, and tabs are appended with equal
 * weights. onMeasure and onLayout replace FrameLayout's placement: content children are measured
 * exactly to the full width and to the height minus the bar, then laid out from the top-left. A
 * one-shot listener is notified after the first dispatchDraw that follows its registration.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.torbedor.read.iReader.plugin.R;

/**
 * 主页根布局：底部一排tab按钮，其余子View（各tab的页面）放在tab栏上方。
 * 夜间遮罩由Activity盖在整个窗口上的NightShadowFrameLayout画，这里不再画
 */
public class NightAnimateMainTabFrameLayout extends FrameLayout {

    public interface OnCompleteDrawListener {
        void onDraw();
    }

    /**
     * Added in the constructor, before any children inflated from a layout.
     */
    private LinearLayout mTabBar;
    private OnCompleteDrawListener mOnCompleteDrawListener;

    public NightAnimateMainTabFrameLayout(Context context) {
        super(context);
        init(context);
    }

    public NightAnimateMainTabFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NightAnimateMainTabFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mTabBar = new LinearLayout(context);
        mTabBar.setOrientation(LinearLayout.HORIZONTAL);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.bookshelf_bottom_tab_height));
        lp.gravity = Gravity.BOTTOM;
        addView(mTabBar, lp);
    }

    public void addTabView(View tabView) {
        // Zero width with weight 1 splits the bar evenly; for example, 4 tabs on a 1080 px bar get
        // 270 px each.
        mTabBar.addView(tabView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    public int getTabCount() {
        return mTabBar.getChildCount();
    }

    public View getTabView(int index) {
        return mTabBar.getChildAt(index);
    }

    public View getTabBar() {
        return mTabBar;
    }

    public void setOnCompleteDrawListener(OnCompleteDrawListener listener) {
        mOnCompleteDrawListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures the tab bar at its fixed height; the content children are measured again
        // below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A GONE bar gives its height back to the content.
        int tabHeight = mTabBar.getVisibility() == GONE ? 0 : mTabBar.getMeasuredHeight();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight() - tabHeight;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mTabBar || child.getVisibility() == GONE) {
                continue;
            }
            // Math.max keeps the height from going negative when the bar is taller than the view.
            // For example, a 1920 px view with a 150 px bar gives the content 1770 px.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int tabHeight = mTabBar.getVisibility() == GONE ? 0 : mTabBar.getMeasuredHeight();
        int height = bottom - top;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (child == mTabBar) {
                // Coordinates are relative to this view, so the bar occupies the bottom tabHeight
                // pixels across the full width.
                child.layout(0, height - tabHeight, right - left, height);
            } else {
                // Children are placed at the top-left regardless of their gravity or margins.
                child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mOnCompleteDrawListener != null) {
            OnCompleteDrawListener listener = mOnCompleteDrawListener;
            // The listener is cleared before the call, so it fires only once and may register a
            // new listener from inside onDraw.
            mOnCompleteDrawListener = null;
            listener.onDraw();
        }
    }
}
