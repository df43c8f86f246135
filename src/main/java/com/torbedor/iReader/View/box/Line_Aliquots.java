/*
 * A horizontal row of adjust buttons around a centred value label. build discards the previous
 * children and rebuilds the row: the first half of the Aliquot list, rounded up, goes left of the
 * label and the rest goes right, and each button carries its Aliquot as its tag. Clicks go to the
 * ListenerAliquot with that tag, and long clicks go to mLongClickListener. The enable methods walk
 * the kept button list and match on mAliquotId.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.View.box.listener.ListenerAliquot;

import java.util.ArrayList;

/**
 * 一排加减按钮，中间显示当前值
 */
public class Line_Aliquots extends LinearLayout {

    protected ListenerAliquot mListenerAliquot;
    /**
     * Read each time a long click happens, so changing it after build takes effect immediately.
     */
    protected OnLongClickListener mLongClickListener;
    protected TextView mValueView;
    /**
     * Holds the buttons only, without the value label; the enable and disable methods iterate this
     * list.
     */
    private final ArrayList<View> mAliquotViews = new ArrayList<View>();

    private final OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mListenerAliquot != null) {
                // addAliquot sets the tag, so every view using this listener carries its Aliquot.
                mListenerAliquot.onAliquot(v, (Aliquot) v.getTag());
            }
        }
    };

    private final OnLongClickListener mLongClickDelegate = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returns false when no listener is set, so the long press is not consumed.
            return mLongClickListener != null && mLongClickListener.onLongClick(v);
        }
    };

    public Line_Aliquots(Context context) {
        this(context, null);
    }

    public Line_Aliquots(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setListenerAliquot(ListenerAliquot listener) {
        mListenerAliquot = listener;
    }

    public void build(ArrayList<Aliquot> list) {
        build(list, false);
    }

    /**
     * 字号调整：按钮上显示文字
     */
    public void buildForFont(ArrayList<Aliquot> list) {
        build(list, true);
    }

    /**
     * 前一半按钮在值的左边，其余在右边
     *
     * @param isLayout 按钮是否等分宽度
     */
    public void build(ArrayList<Aliquot> list, boolean isLayout) {
        removeAllViews();
        mAliquotViews.clear();
        // A new label is created on each build, so any text set earlier through setShowValue is
        // lost.
        mValueView = new TextView(getContext());
        mValueView.setGravity(Gravity.CENTER);
        mValueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        int count = list == null ? 0 : list.size();
        // This is the number of buttons placed before the label. For 4 buttons half is 2, giving 2
        // left and 2 right; for 3 buttons it is also 2, giving 2 left and 1 right.
        int half = (count + 1) / 2;
        for (int i = 0; i < count; i++) {
            if (i == half) {
                addValueView();
            }
            addAliquot(list.get(i), isLayout);
        }
        // When the loop never reaches index half, which happens with 0 or 1 buttons, the label is
        // added last. With one button, half is 1, so that button sits left of the label.
        if (count <= half) {
            addValueView();
        }
    }

    private void addValueView() {
        // The label takes weight 1, so it fills whatever space the buttons leave, or shares space
        // equally with the buttons when isLayout is true.
        LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        addView(mValueView, lp);
    }

    private void addAliquot(Aliquot aliquot, boolean isLayout) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        // A background id of 0 keeps the TextView's default background.
        if (aliquot.mBackgroundId != 0) {
            view.setBackgroundResource(aliquot.mBackgroundId);
        }
        // A literal text takes precedence over the resource id; with neither set, the button shows
        // no text.
        if (aliquot.mText != null) {
            view.setText(aliquot.mText);
        } else if (aliquot.mTextId != 0) {
            view.setText(aliquot.mTextId);
        }
        view.setTag(aliquot);
        view.setOnClickListener(mClickListener);
        view.setOnLongClickListener(mLongClickDelegate);
        LayoutParams lp = isLayout ? new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        addView(view, lp);
        mAliquotViews.add(view);
    }

    public void setShowValue(String value) {
        if (mValueView != null) {
            mValueView.setText(value);
        }
    }

    /**
     * 只禁用指定按钮，其余恢复可用
     */
    public void disableAliquot_EX(int aliquotId) {
        for (View v : mAliquotViews) {
            // Enables every other button, unlike disableAliquot, which leaves the other buttons'
            // state unchanged.
            v.setEnabled(((Aliquot) v.getTag()).mAliquotId != aliquotId);
        }
    }

    public void disableAliquot(int aliquotId) {
        for (View v : mAliquotViews) {
            if (((Aliquot) v.getTag()).mAliquotId == aliquotId) {
                v.setEnabled(false);
            }
        }
    }

    public void enableAliquot_ALL() {
        for (View v : mAliquotViews) {
            v.setEnabled(true);
        }
    }
}
