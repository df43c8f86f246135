package android.support.extend.swipeRefreshLayout.view;

import android.content.Context;
import android.support.extend.swipeRefreshLayout.callback.IRefreshProgressView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新头部：转圈加一行提示文字，内容随头部下移
 */
public class RefreshProgressLabelLayout extends LinearLayout implements IRefreshProgressView {
    private static final int HEIGHT_DP = 56;

    private final ProgressBar mProgressBar;
    private final TextView mLabel;
    private final int mHeight;
    private Animation.AnimationListener mListener;

    public RefreshProgressLabelLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        mHeight = (int) (HEIGHT_DP * density);
        mProgressBar = new ProgressBar(context);
        int size = (int) (20 * density);
        addView(mProgressBar, new LayoutParams(size, size));
        mLabel = new TextView(context);
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = (int) (8 * density);
        addView(mLabel, lp);
        reset();
    }

    public void setLabel(CharSequence label) {
        mLabel.setText(label);
    }

    @Override
    public int getRefreshContainerHeight() {
        return mHeight;
    }

    @Override
    public int getRefreshContainerWidth() {
        return LayoutParams.MATCH_PARENT;
    }

    @Override
    public int getRefreshOffsetEnd() {
        return mHeight;
    }

    @Override
    public int getTotalDragDistance() {
        return mHeight;
    }

    @Override
    public int getNotifyRefreshDelayMillis() {
        return 0;
    }

    @Override
    public boolean isContentCanMove() {
        return true;
    }

    @Override
    public void onDragStart() {
        mProgressBar.setVisibility(INVISIBLE);
    }

    @Override
    public void onDragDown(float dragPercent, float scrollPercent) {
        setAlpha(Math.min(1f, dragPercent));
    }

    @Override
    public void onAnimateToCorrectPostion(float dragPercent) {
    }

    @Override
    public void onAutoPreRefreshing() {
        setAlpha(1f);
    }

    @Override
    public void onRefreshing() {
        setAlpha(1f);
        mProgressBar.setVisibility(VISIBLE);
    }

    @Override
    public void reset() {
        mProgressBar.setVisibility(INVISIBLE);
        setAlpha(1f);
    }

    @Override
    public void setAnimationListener(Animation.AnimationListener listener) {
        mListener = listener;
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        if (mListener != null) {
            mListener.onAnimationStart(getAnimation());
        }
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        if (mListener != null) {
            mListener.onAnimationEnd(getAnimation());
        }
    }
}
