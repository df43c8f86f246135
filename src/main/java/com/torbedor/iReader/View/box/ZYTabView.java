/*
 * Builds a horizontal row of equal-width text tabs from string resource ids and draws an indicator
 * bar under the selected one. A tap selects the tab and then tells the listener. A pager scroll
 * instead calls updateSelectDive, which moves the bar by a fractional offset without recolouring
 * the text. mSelectedIndex and mDivOffset are shared between refreshColors and dispatchDraw.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 文字tab条，选中项下面画一条指示线，随ViewPager滑动移动
 */
public class ZYTabView extends LinearLayout {

    public interface OnHeadTabClickedListener {
        void onTabClicked(int index, View view);
    }

    /**
     * Text size is in sp. The colours are ARGB.
     */
    private float mTextSize = 14;
    private int mUnSelectedColor = 0xFF999999;
    private int mSelectedColor = 0xFF222222;
    private int mSelectedIndex;
    private float mDivOffset;
    private final Paint mDivPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnHeadTabClickedListener mListener;

    public ZYTabView(Context context) {
        this(context, null);
    }

    public ZYTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mDivPaint.setColor(mSelectedColor);
    }

    /**
     * Only tabs built by a later buildTab use this size; tabs already shown keep theirs.
     */
    public void setTabTextSize(float sp) {
        mTextSize = sp;
    }

    public void setUnSelectedTabColor(int color) {
        mUnSelectedColor = color;
        refreshColors();
    }

    public void setSelectedTabColor(int color) {
        mSelectedColor = color;
        refreshColors();
    }

    /**
     * The bar colour is separate from the selected text colour. It starts equal to it, but
     * setSelectedTabColor does not change it.
     */
    public void setDivColor(int color) {
        mDivPaint.setColor(color);
        invalidate();
    }

    public void setOnTabClickedListener(OnHeadTabClickedListener listener) {
        mListener = listener;
    }

    /**
     * Replaces every existing tab. A null array leaves the row empty. mSelectedIndex is kept, so
     * it may point past the new tabs.
     */
    public void buildTab(int[] stringIds) {
        removeAllViews();
        if (stringIds == null) {
            return;
        }
        for (int i = 0; i < stringIds.length; i++) {
            // A final copy of the loop index is captured so that each click handler reports its
            // own tab.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setText(stringIds[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setIndexSelected(index);
                    if (mListener != null) {
                        mListener.onTabClicked(index, v);
                    }
                }
            });
            // A width of 0 with weight 1 gives every tab an equal share of the row's width.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        refreshColors();
    }

    public void setIndexSelected(int index) {
        mSelectedIndex = index;
        // Clears any leftover pager offset so the bar sits exactly under the chosen tab.
        mDivOffset = 0;
        refreshColors();
        invalidate();
    }

    public int getIndexSelected() {
        return mSelectedIndex;
    }

    /**
     * ViewPager滑动时移动指示线
     */
    public void updateSelectDive(int position, float offset) {
        // Only the bar moves here; the text colours change on the next setIndexSelected or
        // refreshColors.
        mSelectedIndex = position;
        mDivOffset = offset;
        invalidate();
    }

    private void refreshColors() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(i == mSelectedIndex ? mSelectedColor : mUnSelectedColor);
            }
        }
    }

    /**
     * The bar is drawn after the children, so it lies over the tabs' bottom edge.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        // With no tabs there is nothing to point at, and the width division would be by zero.
        if (count == 0) {
            return;
        }
        float tabWidth = getWidth() / (float) count;
        float divWidth = tabWidth / 3;
        float divHeight = getResources().getDisplayMetrics().density * 2;
        // The bar is a third of a tab wide, centred in its tab and shifted by the offset. For
        // example, with a width of 900 and 3 tabs, tabWidth is 300 and divWidth is 100. Index 1
        // with offset 0.5 gives left = 300 × 1.5 + 100 = 550, so the bar spans 550 to 650.
        float left = tabWidth * (mSelectedIndex + mDivOffset) + (tabWidth - divWidth) / 2;
        canvas.drawRect(left, getHeight() - divHeight, left + divWidth, getHeight(), mDivPaint);
    }
}
