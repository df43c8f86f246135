/*
 * Shows the titles of a ViewPager's pages as equal-width TextView tabs inside a horizontal scroll
 * view and keeps them in step with paging. setViewPager must come first: it registers a page
 * listener and builds the tabs from the adapter, and later adapter changes need
 * notifyDataSetChanged or updateTitle. While paging, the listener stores the current position and
 * offset, scrolls the strip to centre the current tab and repaints. onDraw reads the same two
 * fields to slide the indicator between tabs. Text colours change only when a page is selected,
 * and every pager callback is then passed on to the delegate listener.
 */
package com.torbedor.iReader.ui.view.widget.slidingBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标题条：标题取自adapter的getPageTitle，选中项下面画指示线，随翻页滑动
 */
public class SlidingTabStrip extends HorizontalScrollView {

    public interface ITabClickListener {
        void onTabClick(int position);
    }

    private final LinearLayout mTabsContainer;
    private final Paint mIndicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    private ITabClickListener mDelegateTabClickListener;
    private int mCurrentPosition;
    /**
     * Fraction from 0 to 1 of the way toward the next page, as reported by onPageScrolled; it is
     * zero after a page is selected.
     */
    private float mCurrentOffset;
    private int mTextColor = 0xFF999999;
    private int mSelectedTextColor = 0xFF222222;
    private float mTextSize = 15;

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the tab row to the full width when the tabs would be narrower, so the weight-1
        // tabs share the whole strip.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default; without this line the indicator is never painted.
        setWillNotDraw(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicatorPaint.setColor(mSelectedTextColor);
    }

    public void setTextColor(int normal, int selected) {
        mTextColor = normal;
        mSelectedTextColor = selected;
        mIndicatorPaint.setColor(selected);
        updateTabStyles();
    }

    public void setDelegatePageListener(ViewPager.OnPageChangeListener listener) {
        mDelegatePageListener = listener;
    }

    public void setDelegateTabClickListener(ITabClickListener listener) {
        mDelegateTabClickListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the left page of the pair on screen, and offset is how far the next
                // page has come in, so together they can place the indicator anywhere between two
                // tabs.
                mCurrentPosition = position;
                mCurrentOffset = positionOffset;
                scrollToChild(position, positionOffset);
                invalidate();
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPosition = position;
                // The offset is cleared so the indicator rests under the selected tab until the
                // next scroll callback.
                mCurrentOffset = 0;
                updateTabStyles();
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mDelegatePageListener != null) {
                    mDelegatePageListener.onPageScrollStateChanged(state);
                }
            }
        });
        mCurrentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    /**
     * 页数或标题变了后重建标题
     */
    public void notifyDataSetChanged() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager == null ? null : mPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
            // 12 dp of side padding in pixels, for example 36 at density 3.
            int padding = (int) (12 * getResources().getDisplayMetrics().density);
            tab.setPadding(padding, 0, padding, 0);
            tab.setText(adapter.getPageTitle(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tab click first moves the pager, which updates the styles through the page
                    // listener, and then tells the delegate.
                    if (mPager != null) {
                        mPager.setCurrentItem(position);
                    }
                    if (mDelegateTabClickListener != null) {
                        mDelegateTabClickListener.onTabClick(position);
                    }
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the row, whatever the
            // length of its title.
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateTabStyles();
        // The pager may be set while the page is laid out (its row is made then): the new tabs are
        // measured in the next pass.
        mTabsContainer.post(new Runnable() {
            @Override
            public void run() {
                mTabsContainer.requestLayout();
            }
        });
    }

    /**
     * 只刷新标题文字（如数量变化）
     */
    public void updateTitle() {
        PagerAdapter adapter = mPager == null ? null : mPager.getAdapter();
        if (adapter == null) {
            return;
        }
        // A changed page count needs new tab views, so this falls back to the full rebuild.
        if (adapter.getCount() != mTabsContainer.getChildCount()) {
            notifyDataSetChanged();
            return;
        }
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            ((TextView) mTabsContainer.getChildAt(i)).setText(adapter.getPageTitle(i));
        }
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            View child = mTabsContainer.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == mCurrentPosition ? mSelectedTextColor : mTextColor);
            }
        }
        invalidate();
    }

    private void scrollToChild(int position, float offset) {
        View child = mTabsContainer.getChildAt(position);
        if (child == null) {
            return;
        }
        // Centres the tab, shifted by offset times its own width. For a strip 1080 wide and a tab
        // at left 720 with width 360, offset 0.5 gives 720 + 180 - 360 = 540.
        int x = child.getLeft() + (int) (child.getWidth() * offset) - (getWidth() - child.getWidth()) / 2;
        // A negative x is clamped here; HorizontalScrollView.scrollTo itself limits the far end to
        // the content width.
        scrollTo(Math.max(0, x), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View current = mTabsContainer.getChildAt(mCurrentPosition);
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
        // Between pages both edges move linearly toward the next tab; at offset 0, or on the last
        // tab, the current tab's edges are used.
        if (next != null && mCurrentOffset > 0) {
            left += (next.getLeft() - left) * mCurrentOffset;
            right += (next.getRight() - right) * mCurrentOffset;
        }
        // The indicator is a third of the tab's width and 2 dp tall at the bottom. For tabs at
        // 0–360 and 360–720 with offset 0.25, left is 90 and right is 450, so the bar runs from
        // 210 to 330.
        float width = (right - left) / 3;
        float center = (left + right) / 2;
        float height = 2 * getResources().getDisplayMetrics().density;
        canvas.drawRect(center - width / 2, getHeight() - height, center + width / 2, getHeight(), mIndicatorPaint);
    }
}
