/*
 * Builds a vertical list of reading timer choices, one row per value in TIMEOUTS, and reports the
 * chosen number of minutes to its listener. Call init before build, so the row matching the
 * current choice is drawn in the highlight colour. A tap stores the new value, which getTimeout
 * then returns.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.torbedor.read.iReader.plugin.R;

/**
 * 朗读定时: 不定时或若干分钟后停止。当前选中的一项高亮。
 */
public class WindowReadTTSTimeOut extends AbsWindow {

    /** 可选的定时, 分钟; 0 为不定时 */
    public static final int[] TIMEOUTS = {0, 15, 30, 60, 90};

    public interface OnTimeOutListener {
        void onTimeOut(int minute);
    }

    private int mTimeout;
    private OnTimeOutListener mListener;

    public WindowReadTTSTimeOut(Context context) {
        super(context);
    }

    /**
     * Takes minutes as in TIMEOUTS; a value missing from the array leaves every row unhighlighted.
     */
    public void init(int timeout) {
        mTimeout = timeout;
    }

    public void setListener(OnTimeOutListener listener) {
        mListener = listener;
    }

    public int getTimeout() {
        return mTimeout;
    }

    @Override
    public void build(int id) {
        super.build(id);
        LinearLayout bar = new LinearLayout(mContext);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setBackgroundColor(Color.argb(0xE6, 0x33, 0x33, 0x33));
        for (int minute : TIMEOUTS) {
            addItem(bar, minute);
        }
        addButtom(bar);
    }

    private void addItem(LinearLayout bar, final int minute) {
        TextView item = new TextView(mContext);
        // 0 shows the "none" label; any other value is the number followed by the minute unit
        // text, so 15 gives "15" plus that unit.
        item.setText(minute == 0 ? mContext.getString(R.string.tts_timeout_none)
                : minute + mContext.getString(R.string.unit_minute));
        // The colour is picked once, as each row is built, from mTimeout as it is then.
        item.setTextColor(minute == mTimeout ? Color.rgb(0xE8, 0x55, 0x4D) : Color.WHITE);
        item.setGravity(Gravity.CENTER);
        int padding = Util.dipToPixel2(14);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored before the listener runs, so getTimeout already returns the new choice
                // inside the callback.
                mTimeout = minute;
                if (mListener != null) {
                    mListener.onTimeOut(minute);
                }
            }
        });
        bar.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
