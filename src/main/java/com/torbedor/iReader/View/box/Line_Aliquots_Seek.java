/*
 * Turns a Line_Aliquots row into a stepper. Each Aliquot's mAliquotValue is added to a current
 * value clamped to [min, max], and the result is shown through setShowValue. A tap applies one
 * step; a long press repeats the step every 100 ms while the view stays pressed and enabled.
 * onAdjustSeek reports each step at once, while onAliquot_Seek is debounced through the handler
 * and fires 100 ms after the last finished change.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.View.box.listener.ListenerAliquot;
import com.torbedor.iReader.View.box.listener.ListenerAliquot_Seek;

import java.util.ArrayList;

/**
 * 加减index
 */
public class Line_Aliquots_Seek extends Line_Aliquots {

    private static final int MSG_SEEK_JUMP = 2;
    private ListenerAliquot_Seek mListenerAliquot_Seek;
    private int mAliquotMax;
    private int mAliquotMin;
    private int mAliquotCurr;
    private boolean isRepeat;

    /**
     * A no-argument Handler posts to the looper of the thread that builds the view, so repeats and
     * the debounced callback run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SEEK_JUMP: {
                    setShowValue(String.valueOf(mAliquotCurr));
                    if (mListenerAliquot_Seek != null) {
                        mListenerAliquot_Seek.onAliquot_Seek(mAliquotMax,
                                mAliquotMin, mAliquotCurr);
                    }
                    break;
                }
            }
        }
    };

    public Line_Aliquots_Seek(Context context) {
        this(context, null);
    }

    public Line_Aliquots_Seek(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    //正常加减Index
    public void build(ArrayList<Aliquot> list, int max, int min, int currNum) {
        super.build(list);
        // The range and start value are stored as given; currNum is not clamped until the first
        // step.
        mAliquotMax = max;
        mAliquotMin = min;
        mAliquotCurr = currNum;
        setShowValue(String.valueOf(mAliquotCurr));
    }

    //font
    public void buildForFont(ArrayList<Aliquot> list, int max, int min, int currNum) {
        super.buildForFont(list);
        mAliquotMax = max;
        mAliquotMin = min;
        mAliquotCurr = currNum;
        setShowValue(String.valueOf(mAliquotCurr));
    }

    public void build(ArrayList<Aliquot> list, boolean isLayout, int max,
                      int min, int currNum) {
        super.build(list, isLayout);
        mAliquotMax = max;
        mAliquotMin = min;
        mAliquotCurr = currNum;
        setShowValue(String.valueOf(mAliquotCurr));
    }

    public void setRepeat(boolean repeat) {
        isRepeat = repeat;
    }


    public void setListenerAliquot_Seek(ListenerAliquot_Seek l) {
        mListenerAliquot_Seek = l;
    }

    private void init() {
        mLongClickListener = new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the normal click step does not also
                // fire.
                repeatChange(v, (Aliquot) v.getTag());
                return true;
            }
        };

        mListenerAliquot = new ListenerAliquot() {

            @Override
            public void onAliquot(View v, Aliquot aliquot) {

                onAjust(aliquot);
                tryCallBack(aliquot);
            }
        };

        // Repeating is on by default; setRepeat(false) turns a long press into a single step.
        isRepeat = true;
    }

    protected void onAjust(Aliquot aliquot) {
        int temp = aliquot.mAliquotValue + mAliquotCurr;
        // With min 0 and max 10, a current value of 8 plus 5 gives 13, clamped to 10; 2 minus 5
        // gives -3, clamped to 0.
        if (temp >= mAliquotMax) {
            temp = mAliquotMax;
        } else if (temp <= mAliquotMin) {
            temp = mAliquotMin;
        }

        mAliquotCurr = temp;
        setShowValue(String.valueOf(mAliquotCurr));
        if (mListenerAliquot_Seek != null) {
            mListenerAliquot_Seek.onAdjustSeek(mAliquotMax, mAliquotMin,
                    mAliquotCurr);
        }
    }

    private void repeatChange(final View v, final Aliquot aliquot) {

        onAjust(aliquot);

        // isPressed is re-checked on each repeat, so stepping stops on release; only then does
        // tryCallBack run, once for the whole press.
        if (isRepeat && v.isPressed() && v.isEnabled()) {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    repeatChange(v, aliquot);
                }
            }, 100);
        } else {
            tryCallBack(aliquot);
        }
    }

    private void tryCallBack(Aliquot aliquot) {

        // At either bound, disableAliquot_EX gets the pressed Aliquot's id; any value in between
        // calls enableAliquot_ALL.
        if (mAliquotMax == mAliquotCurr) {//最大
            disableAliquot_EX(aliquot.mAliquotId);
        } else if (mAliquotMin == mAliquotCurr) {//最小
            disableAliquot_EX(aliquot.mAliquotId);
        } else {
            enableAliquot_ALL();
        }
        // Removing the pending message first means several changes within 100 ms produce only one
        // onAliquot_Seek.
        mHandler.removeMessages(MSG_SEEK_JUMP);
        mHandler.sendEmptyMessageDelayed(MSG_SEEK_JUMP, 100);
    }
}
