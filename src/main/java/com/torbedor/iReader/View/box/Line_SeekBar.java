/*
 * A reading-menu slider with optional left and right image buttons that step its value by an
 * Aliquot amount. The underlying bar holds the value minus mSeekMin, so its range runs from 0 to
 * max minus min. build wires the listeners and tags each button with its Aliquot. Drags, taps and
 * long presses move the bar and report the offset-adjusted value through ListenerSeek.adjust. They
 * then reach tryCallBack, which debounces through a Handler so onSeek fires 100 ms after the last
 * change, unless a button-click listener has taken over taps. When a scale count above 1 is set,
 * progress set in code and drag ends snap to the nearest tick.
 */
package com.torbedor.iReader.View.box;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.util.ReadColorSupportUtil;

import java.text.NumberFormat;

/**
 * 带左右调整按钮的进度条控件
 */
public class Line_SeekBar extends ABSPluginView
{
    /**
     * 延时回调进度的消息
     */
    private static final int MSG_SEEK_JUMP = 2;

    /**
     * Step buttons on either side of the bar; after build each carries its Aliquot as its view
     * tag, which both click listeners read back.
     */
    private ImageView mLeftTextView, mRightTextView;
    public String mShowText;
    /**
     * 进度条标题
     */
    private String mShowSubject;
    private TextView mSubjecTextView, mValueTextView;
    /**
     * 进度条
     */
    private IreaderSeekBar mSeekBar;

    private ListenerSeek mListenerSeek;
    private ListenerSeekBtnClick mListenerSeekBtnClick;
    /**
     * When true, which init sets, a long press keeps stepping every 100 ms for as long as the
     * button stays pressed.
     */
    private boolean isRepeat;
    private boolean isFloat;
    /**
     * Logical range and starting value; the bar itself stores progress minus mSeekMin, so a range
     * of 10..50 becomes 0..40 on the bar.
     */
    public int mSeekMax, mSeekMin, mDefaultValue;

    /**
     * Built and tinted on the first setSeekBarTheme call, then reused by later calls.
     */
    private Drawable mThumbDrawable;

    /**
     * 是否显示进度文字
     */
    private boolean mShowProgressText;

    public Line_SeekBar(Context context)
    {
        this(context, null);
    }

    public Line_SeekBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void init(Context context, AttributeSet attrs, int defStyle)
    {
        // The layout is inflated first so the findViewById lookups below can find its child views.
        LayoutInflater.from(getContext()).inflate(R.layout.plugin_view_seekbar, this, true);
        super.init(context, attrs, defStyle);
        setOrientation(VERTICAL);

        // Index 2 gives the subject color, index 3 the value color and index 0 the title text; an
        // absent attribute leaves the field unchanged.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.plugin_attr);
        if (a.hasValue(2))
            mSubjectColor = a.getColor(2, 0);
        if (a.hasValue(3))
            mValueColor = a.getColor(3, 0);
        if (a.hasValue(0))
            mShowSubject = a.getString(0);

        mLeftTextView = (ImageView) findViewById(R.id.ID__plugin_left);
        mRightTextView = (ImageView) findViewById(R.id.ID__plugin_right);
        mSubjecTextView = (TextView) findViewById(R.id.ID__plugin_subject);
        mValueTextView = (TextView) findViewById(R.id.ID__plugin_subject_value);
        mSeekBar = (IreaderSeekBar) findViewById(R.id.ID__plugin_ctrl_skbProgress);
        // Pushes the current thumb-only flag to the bar; later changes go through
        // setIsJustDownThumb.
        mSeekBar.setIsJustDownThumb(mIsJustDownThumb);

        // With no title the label's whole parent row is hidden, not just the label.
        if (TextUtils.isEmpty(mShowSubject))
        {
            ((View) mSubjecTextView.getParent()).setVisibility(GONE);
        } else
        {
            mSubjecTextView.setText(mShowSubject);
        }

        // The subject color tints both labels, and a value color then overrides the value label; 0
        // counts as unset for either.
        if (mSubjectColor != 0)
        {
            mSubjecTextView.setTextColor(mSubjectColor);
            mValueTextView.setTextColor(mSubjectColor);
        }
        if (mValueColor != 0)
        {
            mValueTextView.setTextColor(mValueColor);
        }

        isRepeat = true;

        a.recycle();

    }

    /**
     * Rebuilds the track, progress and thumb drawables through ReadColorSupportUtil so they match
     * the current colors.
     */
    public void setSeekBarTheme()
    {
        Drawable back = getResources().getDrawable(R.drawable.seek_bar_second_loading);
        mSeekBar.setmBackgroundDrawable(ReadColorSupportUtil.setColorDrawable(back));
        Drawable progress = getResources().getDrawable(R.drawable.seek_bar_progress_src);
        // Clipped horizontally from the left, so the visible fill width follows the current
        // progress level.
        ClipDrawable mProgressDrawable = new ClipDrawable(ReadColorSupportUtil.setColorDrawable(progress), Gravity.LEFT,ClipDrawable.HORIZONTAL);
        mSeekBar.setProgressDrawable(mProgressDrawable);
        // 进度前后各改动一次，使新的进度图重绘
        if(mSeekBar.getProgress() == mSeekBar.getMax())
        {
            mSeekBar.setProgress(mSeekBar.getProgress() - 1);
            mSeekBar.setProgress(mSeekBar.getProgress() + 1);
        }else{
            mSeekBar.setProgress(mSeekBar.getProgress() + 1);
            mSeekBar.setProgress(mSeekBar.getProgress() - 1);
        }

        if(mThumbDrawable == null)
        {
            Drawable thumb = getResources().getDrawable(R.drawable.seek_bar_thumb);
            mThumbDrawable = ReadColorSupportUtil.setColorDrawable(thumb);
        }
        mSeekBar.setThumb(mThumbDrawable);
    }

    // 只响应THUMB点击
    private boolean mIsJustDownThumb = false;

    /**
     * Stored so init can apply it if the bar does not exist yet; otherwise it is forwarded at
     * once.
     */
    public void setIsJustDownThumb(boolean bln)
    {
        mIsJustDownThumb = bln;
        if (mSeekBar != null)
        {
            mSeekBar.setIsJustDownThumb(bln);
        }
    }

    /**
     * 构建进度条
     *
     * @param max       进度条最大值
     * @param min       进度条最小值
     * @param curr      设置进度条的当前值
     * @param left      左边调整项,传值为null时不构建
     * @param right     右边调整项,传值为null时不构建
     * @param isPercent 是否为浮点值
     */
    public void build(int max, int min, int curr, Aliquot left, Aliquot right, boolean isPercent)
    {
        // Both adjust items are required; if either is null nothing is set up, not even the
        // listeners.
        if (left == null || right == null)
            return;

        isFloat = isPercent;
        mSeekMin = min;
        mSeekMax = max;
        mDefaultValue = curr;
        // Max is set before progress so the offset progress is clamped against the new range, not
        // the old one.
        setSeekBarMax();
        setSeekProgress(mDefaultValue);

        // Reports the starting value through adjust, flagged as not coming from a drag.
        showText(false);

        boolean leftshow = false;
        boolean rightshow = false;

        // A resource id of 0 means no image; a failed load also leaves that button hidden below.
        if (left.mBackgroundId != 0)
        {
            try
            {
                mLeftTextView.setImageResource(left.mBackgroundId);
                leftshow = true;
            } catch (Throwable e)
            {
                e.printStackTrace();
            }
        }

        if (right.mBackgroundId != 0)
        {
            try
            {
                mRightTextView.setImageResource(right.mBackgroundId);
                rightshow = true;
            } catch (Throwable e)
            {
                e.printStackTrace();
            }
        }

        if (!leftshow)
        {
            mLeftTextView.setVisibility(GONE);
        }
        if (!rightshow)
        {
            mRightTextView.setVisibility(GONE);
        }

        mSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        mLeftTextView.setOnClickListener(mClickListener);
        mRightTextView.setOnClickListener(mClickListener);

        mLeftTextView.setOnLongClickListener(mClickListener2);
        mRightTextView.setOnLongClickListener(mClickListener2);

        mLeftTextView.setTag(left);
        mRightTextView.setTag(right);
    }

    /**
     * 设置左右调整按钮的点击监听
     */
    public void setListenerBtnSeek(ListenerSeekBtnClick listener)
    {
        mListenerSeekBtnClick = listener;
    }

    public void setListenerSeek(ListenerSeek listener)
    {
        mListenerSeek = listener;
    }

    public void setRepeat(boolean is)
    {
        isRepeat = is;
    }

    /**
     * Takes a logical value, snaps it if ticks are on, and reports it through adjust but does not
     * schedule onSeek.
     */
    public void setProgress(int progress)
    {
        setSeekProgress(progress);
        showText(false);
    }

    /**
     * Changes the range and value without notifying any listener.
     */
    public void setSeekParam(int seekMax, int seekMin, int progress)
    {
        mSeekMax = seekMax;
        mSeekMin = seekMin;
        setSeekBarMax();
        setSeekProgress(progress);
    }

    /**
     * Snaps progress to the nearest tick. Example: max 100 and mScaleNum 4 give delta 25, so
     * progress 60 becomes round(2.4) = 2, which is 50. Integer division means max 10 with 3 ticks
     * gives delta 3, so 10 snaps to 9.
     */
    private void handleSeekBarStop(SeekBar seekbar)
    {
        int max = seekbar.getMax();
        int delta = max / mScaleNum;
        int now = seekbar.getProgress();
        int view_pos = Math.round(now * 1.0f / delta);
        seekbar.setProgress(view_pos * delta);
    }

    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener()
    {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            // The view tag tells other code whether a drag is in progress.
            setTag(R.id.id_read_menu_seekbar_tracking, Boolean.valueOf(false));
            if (mScaleNum > 1)
            {
                //拖动结束，进度条和刻度对齐
                handleSeekBarStop(seekBar);
            }
            // Drag end is the only point where a drag schedules onSeek; during the drag only
            // adjust runs.
            tryCallBack();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            setTag(R.id.id_read_menu_seekbar_tracking, Boolean.valueOf(true));
            // Turns off pager and app-level swipes so the horizontal drag is not taken as a page
            // scroll.
            IreaderViewPager.setIsEnable(false);
            APP.setEnableScrollToLeft(false);
            APP.setEnableScrollToRight(false);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
            // Only user moves report here; changes made in code call showText themselves.
            if (fromUser)
            {
                showText(fromUser);
            }
        }
    };

    private View.OnLongClickListener mClickListener2 = new View.OnLongClickListener()
    {

        @Override
        public boolean onLongClick(View v)
        {
            Aliquot aliquot = (Aliquot) v.getTag();
            repeatChange(v, aliquot);
            // Returning true consumes the long press, so the click listener does not also fire
            // when the finger lifts.
            return true;
        }

    };

    private View.OnClickListener mClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Aliquot aliquot = (Aliquot) v.getTag();
            onSeekBtnClick(aliquot);
        }
    };

    /**
     * Steps once, then reposts itself every 100 ms while the view stays pressed; holding for about
     * one second gives roughly eleven steps. On release, or with repeat off, it schedules the
     * debounced onSeek.
     */
    private void repeatChange(final View view, final Aliquot aliquot)
    {
        onAjust(aliquot);
        if (isRepeat)
        {
            if (view.isPressed())
            {
                mHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        repeatChange(view, aliquot);
                    }
                }, 100);
            } else
            {
                tryCallBack();
            }
        } else
        {
            tryCallBack();
        }
    }

    /**
     * With no button listener the bar steps directly. With one, the listener only gets the raw
     * progress, the step and out-of-range flags, and the bar is left unchanged.
     */
    private void onSeekBtnClick(Aliquot aliquot)
    {
        if (mListenerSeekBtnClick == null)
        {
            onAjust(aliquot);
            tryCallBack();
        } else
        {
            boolean outMax = false;
            boolean outMin = false;
            // Raw bar progress is used, without the min offset, so the limits are 0 and getMax.
            // Example: max 40, progress 35 and step 10 give 45, so outMax is set.
            int nextValue = aliquot.mAliquotValue + mSeekBar.getProgress();
            if (nextValue > mSeekBar.getMax())
            {
                outMax = true;
            } else if (nextValue < 0)
            {
                outMin = true;
            }
            mListenerSeekBtnClick.onClick(mSeekBar.getProgress(), aliquot.mAliquotValue, outMax, outMin);
        }
    }

    private void onAjust(Aliquot simple)
    {
        // Clamped to 0..max; progress 3 with step -5 gives -2, which becomes 0.
        int ajustValue = simple.mAliquotValue + mSeekBar.getProgress();
        if (ajustValue >= mSeekBar.getMax())
        {
            ajustValue = mSeekBar.getMax();
        } else if (ajustValue <= 0)
        {
            ajustValue = 0;
        }
        mSeekBar.setProgress(ajustValue);
        showText(false);
        mSeekBar.postInvalidate();
    }

    /**
     * 把当前进度通知给监听
     *
     * @param canSeek 是否由用户拖动引起
     */
    private void showText(boolean canSeek)
    {
        // The logical value (bar progress plus mSeekMin) is passed along with mSeekMax as the
        // upper bound.
        int progress = getSeekCurrProgress();
        if (mListenerSeek != null)
        {
            mListenerSeek.adjust(this, progress, mSeekMax, canSeek);
        }
    }

    /**
     * 尝试使用handle 延时回调
     */
    private void tryCallBack()
    {
        // Removing the pending message first means a burst of changes produces a single onSeek,
        // 100 ms after the last one.
        mHandler.removeMessages(MSG_SEEK_JUMP);
        mHandler.sendEmptyMessageDelayed(MSG_SEEK_JUMP, 100);
    }

    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case MSG_SEEK_JUMP:
                    showText(false);
                    if (mListenerSeek != null)
                    {
                        // onSeek receives the logical value, with the min offset added back.
                        mListenerSeek.onSeek(Line_SeekBar.this, mSeekBar.getProgress() + mSeekMin, mSeekMax, false);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void setSubjectColor(int color)
    {
        super.setSubjectColor(color);
    }

    private static String createProgress(int currProgress, int max)
    {
        if (max == 0)
            return "0.00%";
        double progress = (double) currProgress / max;
        if (progress >= 0.99999)
            progress = 1;

        NumberFormat nFormat = NumberFormat.getPercentInstance();
        nFormat.setMinimumFractionDigits(2);
        return nFormat.format(progress);
    }

    /**
     * 设置进度条最大值
     */
    private void setSeekBarMax()
    {
        // The bar always starts at 0, so only the span is stored; min 10 and max 50 give 40.
        if (mSeekBar != null)
            mSeekBar.setMax(mSeekMax - mSeekMin);
    }

    /**
     * 设置进度条进度
     *
     * @param pro 传入原始进度 非偏移
     */
    public void setSeekProgress(int pro)
    {
        if (mSeekBar == null)
            return;
        // Converts a logical value to a bar offset; min 10 and pro 25 set the bar to 15.
        mSeekBar.setProgress(pro - mSeekMin);
        if (mScaleNum > 1)
        {
            handleSeekBarStop(mSeekBar);
        }
    }

    /**
     * 获得当前进度（含最小值偏移）
     */
    public int getSeekCurrProgress()
    {
        // Returns 0 when the bar is absent; otherwise returns the value with the min offset.
        if (mSeekBar != null)
            return mSeekBar.getProgress() + mSeekMin;
        else
            return 0;
    }

    public View getLeftView()
    {
        return mLeftTextView;
    }

    public View getRightView()
    {
        return mRightTextView;
    }

    private void setEnabledChildren(View cv, boolean b)
    {
        if (cv == null)
            return;
        if (cv instanceof ViewGroup)
        {
            ViewGroup vg = (ViewGroup) cv;
            for (int j = 0, s2 = vg.getChildCount(); j < s2; j++)
            {
                final View child = vg.getChildAt(j);
                setEnabledChildren(child, b);
            }
        } else
        {
            cv.setEnabled(b);
        }
    }

    private int mScaleNum = 1;

    /**
     * Stored for snapping in setSeekProgress and at drag end, and forwarded to the bar; the
     * current progress is not snapped here.
     */
    public void setScaleNum(int scale)
    {
        mScaleNum = scale;
        if (mSeekBar != null)
        {
            mSeekBar.setScaleNum(scale);
        }
    }

    /**
     * 设置显示progress text
     */
    public void setShowProgressText(boolean show)
    {
        mShowProgressText = show;
    }

    public void setProgressDrawable(Drawable progress)
    {
        if (mSeekBar != null)
        {
            mSeekBar.setProgressDrawable(progress);
        }
    }

    /**
     * Disabled buttons stop dispatching clicks, though the listeners set by build stay attached.
     */
    public void disablePreNext()
    {
        mLeftTextView.setEnabled(false);
        mRightTextView.setEnabled(false);
    }
}
