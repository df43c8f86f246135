/*
 * Footer row of a paged message list. setState picks one of four states: it shows the small
 * spinner only while loading and sets a single line of text. A tap anywhere on the row passes the
 * current state to the listener, so the caller decides whether to load more, retry or do nothing.
 * The constructor never calls setState, so the text stays empty and the spinner visible until the
 * first call.
 */
package com.torbedor.iReader.ui.view.message;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbedor.read.iReader.plugin.R;

/**
 * 消息列表底部栏：显示还有更多(0)、加载中(1)、没有更多(2)、加载失败(3)，点击时把当前状态交给监听
 */
public class MessageFooterView extends LinearLayout {

    public static final int STATE_MORE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_END = 2;
    public static final int STATE_FAILED = 3;

    public interface OnFooterClickListener {
        void onFooterClick(int state);
    }

    private final ProgressBar mProgress;
    private final TextView mText;
    /**
     * -1 is no state yet; a tap before the first setState reports -1 to the listener.
     */
    private int mState = -1;
    private OnFooterClickListener mListener;

    public MessageFooterView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // 14dp in pixels, used for all four sides and, halved, for the gap after the spinner.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        LayoutParams progressParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        progressParams.rightMargin = padding / 2;
        addView(mProgress, progressParams);

        mText = new TextView(context);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mText.setTextColor(getResources().getColor(R.color.common_text_tertiary));
        addView(mText, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Every tap is passed on, even while loading or at the end, so the listener
                    // must ignore the states it does not act on.
                    mListener.onFooterClick(mState);
                }
            }
        });
    }

    public void setOnFooterClickListener(OnFooterClickListener listener) {
        mListener = listener;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
        // The spinner is hidden in every state but loading, including the -1 start value.
        mProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        switch (state) {
            case STATE_LOADING:
                mText.setText(R.string.loading);
                break;
            case STATE_END:
                mText.setText(R.string.message_footer_end);
                break;
            case STATE_FAILED:
                mText.setText(R.string.tip_load_more_error);
                break;
            // Any value not listed, such as STATE_MORE, -1 or an unknown number, shows the "more"
            // text, while mState still keeps the raw value and reports it on a tap.
            default:
                mText.setText(R.string.message_footer_more);
                break;
        }
    }
}
