/*
 * Builds the reader's footer progress panel: a seek bar, a position counter, the current chapter
 * name, and previous/next chapter buttons. initWindowReadProgress picks one of two modes. In page
 * mode, values are zero-based page indices. In percent mode, values run from 0 to 10000 in
 * hundredths of a percent. While the bar moves, adjust rewrites the counter and asks the core for
 * the chapter name at that position, and onSeek passes the value to the IChapterProgress listener.
 * onChangeDivideStatus re-reads limits and position from the core and pushes them into the bar, so
 * it needs mCore set first; percent-mode counter text also needs the formatter that
 * initWindowReadProgress creates.
 */
package com.torbedor.iReader.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.View.box.listener.ListenerSeekBtnClick;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.extension.view.listener.IChapterProgress;

import java.text.DecimalFormat;

public class ReadFooterProgressLayout extends LinearLayout {
    public int mMaxValue;
    public int mMinValue;
    /**
     * Step size for the bar's left and right step buttons. It is copied into them only once, in
     * initView, where it still holds its default of 1.
     */
    public int mMuilt = 1;
    /**
     * A value of -1 means no position is known yet. In page mode it stays unchanged while the core
     * reports a negative page index.
     */
    public int mCurProgress = -1;
    View readJumpRemindLayout;
    private Line_SeekBar mGroupSeekBarLayout;
    private TextView mNextTextView;
    private TextView mPreTextView;
    private TextView mCurrTextView;
    private TextView mChapNameTextView;
    private TextView mTvReadTime;
    /**
     * Tells whether page division has finished. In page mode, while it is false, the counter keeps
     * the "being paged" text and adjust leaves the counter alone.
     */
    boolean mDivideFinish = true;
    private DecimalFormat mFormater;
    IChapterProgress mChapterListener;
    core mCore;
    private BookManager mBook;
    boolean mShowByPage;

    String mChapName;
    /**
     * Scale of percent mode: a position fraction of 0.25347 becomes progress 2534.
     */
    private final int MAX_PROGRESS_PERCENT = 10000;
    private ListenerSeek mListenerSeek = new ListenerSeek() {
        @Override
        public void onSeek(View v, int value, int maxValue, boolean fromUser) {
            // The value is stored and forwarded with no range check, unlike in adjust.
            mCurProgress = value;

            if (mChapterListener != null) {
                mChapterListener.onChangeSeek(v, mCurProgress);
            }
        }

        @Override
        public void adjust(View v, int value, int maxValue, boolean fromUser) {
            // A zero or negative maximum is rejected here, which also keeps the division in
            // setPagePercent from running with a zero divisor.
            if ((value < 0) || (maxValue <= 0)) {
                return;
            }

            // While pages are still being divided in page mode, the counter text is left alone so
            // it keeps the "being paged" text set in onChangeDivideStatus.
            if (mDivideFinish || !mShowByPage) {
                readJumpRemindLayout.setVisibility(VISIBLE);
                setPagePercent(value, maxValue, fromUser);
            }

            try {
                // The jump panel is shown from here only while the bar's tracking tag holds
                // Boolean true. Any error while reading the tag is swallowed, so a drag never
                // fails on it.
                if (value != 0 && readJumpRemindLayout != null && readJumpRemindLayout.getVisibility() == View.GONE) {
                    Object object = v.getTag(R.id.id_read_menu_seekbar_tracking);
                    if (object != null && object instanceof Boolean && ((Boolean) object)) {
                        readJumpRemindLayout.setVisibility(VISIBLE);
                    }
                }
            } catch (Throwable e) {
            }

            String name;
            // Page mode looks the chapter up by page index. Percent mode turns the value into a
            // fraction first, for example 5000 becomes 0.5.
            if (mShowByPage) {
                name = mCore.getChapterNameByPageIndex(value);
            } else {
                name = mCore.getChapterNameByPercent((float) value / MAX_PROGRESS_PERCENT);
            }

            // A null name blanks the label but keeps the previous mChapName.
            if (name != null) {
                mChapName = name;
                setChapName(name);
            } else {
                setChapName("");
            }
        }
    };
    private ListenerSeekBtnClick mListenerSeekBtnClick;
    private View.OnClickListener mPreNextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mChapterListener != null) {
                mChapterListener.onPreNextClick(v);
            }
        }
    };

    public ReadFooterProgressLayout(Context context) {
        this(context, null);
    }

    public ReadFooterProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // The layout is inflated into this view, so initView's lookups must come after it.
        LayoutInflater.from(context).inflate(R.layout.layout_read_bottom_progress, this);
        initView();
    }

    public void setCore(core object) {
        mCore = object;
    }

    private void initView() {
        readJumpRemindLayout = findViewById(R.id.read_chap_layout);
        // The jump panel stays hidden until the first adjust shows it.
        readJumpRemindLayout.setVisibility(GONE);
        mCurrTextView = (TextView) readJumpRemindLayout.findViewById(R.id.read_chap_currJump);
        mChapNameTextView = (TextView) readJumpRemindLayout.findViewById(R.id.read_chap_Name);
        mGroupSeekBarLayout = (Line_SeekBar) findViewById(R.id.read_jump_group_id);
        mGroupSeekBarLayout.setShowProgressText(true);

        Aliquot aliquot_L = new Aliquot(0, 0, 1);
        Aliquot aliquot_R = new Aliquot(0, 0, 0);

        // The left button steps down and the right button steps up by the same amount.
        aliquot_L.mAliquotValue = -mMuilt;
        aliquot_R.mAliquotValue = mMuilt;

        // At construction this passes the field defaults: maximum 0, minimum 0, progress -1. Real
        // limits arrive later through setSeekParam in onChangeDivideStatus.
        mGroupSeekBarLayout.build(mMaxValue, mMinValue, mCurProgress, aliquot_L, aliquot_R, false);

        if (mShowByPage && mMaxValue <= 0) {// 按页显示且页数未知时设为不可点
            mGroupSeekBarLayout.setEnabled(false);
        }

        mGroupSeekBarLayout.setListenerSeek(mListenerSeek);
        mGroupSeekBarLayout.setListenerBtnSeek(mListenerSeekBtnClick);

        mNextTextView = (TextView) findViewById(R.id.read_next_Chap);
        mPreTextView = (TextView) findViewById(R.id.read_pre_Chap);

        mNextTextView.setOnClickListener(mPreNextClickListener);
        mPreTextView.setOnClickListener(mPreNextClickListener);

        mTvReadTime = (TextView) findViewById(R.id.read_time_tv);

        // Both buttons share one listener, so the tags are how the IChapterProgress handler can
        // tell them apart.
        mPreTextView.setTag("Pre");
        mNextTextView.setTag("Next");

    }

    public void setReadJumpRemind() {
        onChangeDivideStatus();
    }

    /**
     * 阅读进度窗打开时调用
     * 
     * @param minDJumpValue 跳转最小值
     * @param dataJump 跳转份数
     */
    public void initWindowReadProgress(core core, boolean showByPage, int minDJumpValue, int dataJump) {
        // Percent text is shown with one decimal place.
        mFormater = new DecimalFormat("0.0");
        mCore = core;
        mShowByPage = showByPage;

        if (mShowByPage) {
            // The maximum is the last zero-based page index, for example 300 pages gives 299. It
            // is left unchanged while the page count is still unknown.
            if (mCore.getBookPageCount() > 0) {
                mMaxValue = mCore.getBookPageCount() - 1;
            }

            if (mCore.getPageIndexCur() >= 0) {
                mCurProgress = mCore.getPageIndexCur();
            }
        } else {
            mMaxValue = MAX_PROGRESS_PERCENT;
            // The fraction is truncated, not rounded: 0.25347 * 10000 = 2534.7, which becomes
            // 2534.
            mCurProgress = (int) (mCore.getPositionPercent() * MAX_PROGRESS_PERCENT);
        }

        mDivideFinish = mCore.isDividePageFinished();

        mMuilt = dataJump;

        mMinValue = minDJumpValue;

        if (mCore != null) {
            mCore.getBookInfo();
        }
    }

    /**
     * 分页状态重置
     */
    public void onChangeDivideStatus() {
        // The chapter buttons are enabled from the book only after setBook has supplied one.
        if (mBook != null) {
            mPreTextView.setEnabled(mBook.hasPrevChap());
            mNextTextView.setEnabled(mBook.hasNextChap());
        }

        if (mShowByPage) {
            if (mCore.getBookPageCount() > 0) {
                mMaxValue = mCore.getBookPageCount() - 1;
            }

            if (mCore.getPageIndexCur() >= 0) {
                mCurProgress = mCore.getPageIndexCur();
            }
        } else {
            mMaxValue = MAX_PROGRESS_PERCENT;
            mCurProgress = (int) (mCore.getPositionPercent() * MAX_PROGRESS_PERCENT);
        }

        mDivideFinish = mCore.isDividePageFinished();
        // While page mode is still dividing pages, the counter shows the "being paged" text and
        // the bar's limits are not touched.
        if (!mDivideFinish && mShowByPage) {
            mCurrTextView.setVisibility(View.VISIBLE);
            mCurrTextView.setText(APP.getString(R.string.being_paged));
        } else {// 已分页
            mGroupSeekBarLayout.setEnabled(true);
            // A temporary chapter hides the counter and shows the "附章" label instead of a
            // position.
            if (mCore.isTempChapterCur()) {// 是否是附章
                mCurrTextView.setVisibility(View.GONE);
                setChapName("附章");
            } else {
                // Syncs the counter text, the bar limits and the chapter name. A null name falls
                // back to "附章".
                setPagePercent(mCurProgress, mMaxValue, false);
                mGroupSeekBarLayout.setSeekParam(mMaxValue, mMinValue, mCurProgress);
                mChapName = mCore.getChapterNameCur();
                if (mChapName == null) {
                    mChapName = "附章";
                }
                setChapName(mChapName);
                mGroupSeekBarLayout.setVisibility(VISIBLE);

                // The maximum is 10000 in percent mode, so this hides the counter only in page
                // mode.
                if (mMaxValue >= 0) {
                    mCurrTextView.setVisibility(View.VISIBLE);
                } else {
                    mCurrTextView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    void setPagePercent(int value, int maxValue, boolean fromUser) {
        if (mCurrTextView != null) {
            if (mShowByPage) {
                // Page mode shows a one-based "current/total", for example value 9 with maximum
                // 299 shows "10/300".
                mCurrTextView.setText((value + 1) + "/" + (maxValue + 1));
            } else {
                // Example: value 2534 with maximum 10000 gives floor 2534, then 25.34, which is
                // formatted as "25.3%".
                double p = Math.floor(value * (float) MAX_PROGRESS_PERCENT / maxValue);
                mCurrTextView.setText(mFormater.format(p / 100) + "%");
            }
        }
    }

    void setChapName(String name) {
        if (mChapNameTextView != null) {
            // Names that are not empty go through core.convertStrFanJian with mode 1 when the read
            // config's mLanguage flag is on.
            if (!TextUtils.isEmpty(name) && ConfigMgr.getInstance().getReadConfig().mLanguage) {
                name = core.convertStrFanJian(name, 1);
            }
            mChapNameTextView.setText(name);
        }
    }

    public void setChapterListener(IChapterProgress chapterListener) {
        mChapterListener = chapterListener;
    }

    public void refreshChapUI() {
        if (mCore == null) {
            return;
        }

        // onChangeDivideStatus below may replace this label again, with the current name, "附章" or
        // leaving it as is.
        String name = mCore.getChapterNameCur();
        if (name != null) {
            mChapName = name;
            setChapName(name);
        } else {
            setChapName("");
        }

        onChangeDivideStatus();
    }

    public void setBook(BookManager book) {
        mBook = book;
    }
}
