/*
 * Builds a horizontal video control bar entirely in code. From left to right it holds a play
 * button, a played-time label, a seek bar that takes the leftover width, a duration label and a
 * full-screen button. The buttons and seek bar are public so the owner sets their images and
 * listeners directly. The bar itself only updates texts and progress, and it stores a full-screen
 * flag without acting on it.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 书内视频的控制条：播放/暂停、已播时间、进度、总时长、全屏切换
 */
public class IreaderVideoControler extends LinearLayout {

    public final ImageView videoPlayButton;
    public final SeekBar videoSeekbar;
    public final ImageView videoFixButton;
    private final TextView mPlayedTime;
    private final TextView mDurationTime;
    private boolean mIsFull;

    public IreaderVideoControler(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(0x99000000);
        // 8 dp side padding and half that vertically; at density 2.0 this is 16 px and 8 px.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding / 2, padding, padding / 2);

        videoPlayButton = new ImageView(context);
        addView(videoPlayButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mPlayedTime = newTimeView(context);
        addView(mPlayedTime);
        videoSeekbar = new SeekBar(context);
        // Width 0 with weight 1 lets the seek bar fill whatever the wrap-content items leave.
        addView(videoSeekbar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mDurationTime = newTimeView(context);
        addView(mDurationTime);
        videoFixButton = new ImageView(context);
        addView(videoFixButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Both labels show 00:00 until the owner supplies real times.
        setPlayedTime("00:00");
        setDurationTime("00:00");
    }

    /**
     * Creates a time label with 11sp text and 4 dp of padding on each side.
     */
    private static TextView newTimeView(Context context) {
        TextView tv = new TextView(context);
        tv.setTextColor(0xFFFFFFFF);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        int padding = (int) (4 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(padding, 0, padding, 0);
        return tv;
    }

    /**
     * Shown exactly as given; the caller is responsible for formatting.
     */
    public void setPlayedTime(String time) {
        mPlayedTime.setText(time);
    }

    public void setDurationTime(String time) {
        mDurationTime.setText(time);
    }

    /**
     * Progress is in the seek bar's own range, which this class never changes.
     */
    public void setProgress(int progress) {
        videoSeekbar.setProgress(progress);
    }

    /**
     * Only stored; getIsFull returns it and nothing here changes the layout.
     */
    public void setIsFull(boolean isFull) {
        mIsFull = isFull;
    }

    public boolean getIsFull() {
        return mIsFull;
    }
}
