/*
 * Placeholder for content that loads: loading shows a spinner, error shows a tap-to-retry text,
 * and success hides the whole view. Each setter stores the state and calls applyState, which sets
 * the visibility of both children and of the view itself. The constructor applies the start state,
 * so the view starts hidden.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbedor.read.iReader.plugin.R;

/**
 * 加载中 / 加载失败（点击重试）/ 加载成功（隐藏）三态的占位View
 */
public class CommonEmptyView extends FrameLayout {

    public interface OnViewClickListener {
        void onClick(View view);
    }

    public static final int STATE_LOADING = 0;
    public static final int STATE_ERROR = 1;
    public static final int STATE_SUCCESS = 2;

    private final ProgressBar mProgressBar;
    private final TextView mErrorView;
    /**
     * It starts as success, so it is hidden until loading() or loadError() is called.
     */
    private int mState = STATE_SUCCESS;
    private OnViewClickListener mListener;

    public CommonEmptyView(Context context) {
        this(context, null);
    }

    public CommonEmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mProgressBar = new ProgressBar(context);
        // Both children are centred in the frame, and applyState shows at most one of them.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        addView(mProgressBar, lp);
        mErrorView = new TextView(context);
        mErrorView.setGravity(Gravity.CENTER);
        mErrorView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mErrorView.setText(R.string.common_error_page_net);
        addView(mErrorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called only in the error state. Taps while loading are still
                // taken by this clickable view and dropped, so nothing under it gets them.
                if (mState == STATE_ERROR && mListener != null) {
                    mListener.onClick(v);
                }
            }
        });
        applyState();
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        mListener = listener;
    }

    public void loading() {
        mState = STATE_LOADING;
        applyState();
    }

    public void loadError() {
        mState = STATE_ERROR;
        applyState();
    }

    public void loadSuccess() {
        mState = STATE_SUCCESS;
        applyState();
    }

    public int getState() {
        return mState;
    }

    private void applyState() {
        mProgressBar.setVisibility(mState == STATE_LOADING ? VISIBLE : GONE);
        mErrorView.setVisibility(mState == STATE_ERROR ? VISIBLE : GONE);
        // On success the whole view is gone and both children are hidden too, so a later loading()
        // shows only the spinner.
        setVisibility(mState == STATE_SUCCESS ? GONE : VISIBLE);
    }
}
