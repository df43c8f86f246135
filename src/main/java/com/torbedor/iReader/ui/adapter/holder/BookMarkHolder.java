/*
 * Builds the row for one BookMark from item_read_bookmark: a summary with a fading gradient, a
 * relative date and a more button. The constructor chooses day or night gradient colors once from
 * the current config. bindHolder fills the texts and rebinds the click handlers to the current
 * bookmark and position. Summary clicks go to any item listener, while more-button clicks report
 * an anchor point to a RangeItemClickListener.
 */
package com.torbedor.iReader.ui.adapter.holder;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.adapter.BaseHolder;
import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.iReader.ui.view.widget.StretchTextView;

import app.reader.listener.RangeItemClickListener;

public class BookMarkHolder extends BaseHolder<View, BasePresenter, BookMark> {

    private int[] mGradientColorArr = {0x00ffffff, 0x99ffffff, 0xffffffff};
    private float[] mGradientPostionArr = {0, 0.1f, 1};
    TextView mDateView;
    ImageView mMoreIv;
    StretchTextView mSumTextView;

    public BookMarkHolder(Context context, ViewGroup viewGroup) {
        super(LayoutInflater.from(context).inflate(R.layout.item_read_bookmark, viewGroup, false));
        // Only the gradient colors change in night mode; the summary view gets both day and night
        // text colors through setTextColor and setNightTextColor.
        if (ConfigMgr.getInstance().getGeneralConfig().isReadNightMode()) {
            mGradientColorArr = new int[]{0x001F1E1C, 0x991F1E1C, 0xff1F1E1C};
        }
        mDateView = itemView.findViewById(R.id.date_tv);
        mMoreIv = itemView.findViewById(R.id.more_iv);
        mSumTextView = itemView.findViewById(R.id.content_tv);
        mSumTextView.setTextColor(ContextCompat.getColor(mSumTextView.getContext(), R.color.colorTextLightBody));
        mSumTextView.setNightTextColor(ContextCompat.getColor(mSumTextView.getContext(), R.color.nightReadMenuText));
        mSumTextView.setNeedDrawArrow(false);
        mSumTextView.setGradientColorPostionArr(mGradientColorArr, mGradientPostionArr);
    }

    @Override
    public void bindHolder(final BookMark bookMark, final int pos) {
        String dateString = Util.getTimeString(Util.getTimePassed(bookMark.mDate), bookMark.mDate);
        String summaryString = bookMark.mSummary;
        // When the read config's mLanguage flag is set, the summary passes through
        // core.convertStrFanJian with mode 1 before it is shown.
        if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
            summaryString = core.convertStrFanJian(summaryString, 1);
        }
        mSumTextView.setText(summaryString);
        mDateView.setText(dateString);

        // The item listener is attached to the summary view rather than to the row view.
        mSumTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(bookMark, pos, 0);
                }
            }
        });

        mMoreIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //原始坐标系
                int[] location = new int[2];
                view.getLocationInWindow(location);
                // Only a RangeItemClickListener receives "more" clicks.
                if(mOnItemClickListener instanceof RangeItemClickListener) {
                    // Same anchor as the note row: the distance from the button's right edge to
                    // the display's right edge, and the button's bottom in window coordinates.
                    int x = mMoreIv.getResources().getDisplayMetrics().widthPixels-location[0] - mMoreIv.getWidth();
                    int y = location[1] + mMoreIv.getHeight();
                    ((RangeItemClickListener) mOnItemClickListener).onItemRangeClick(bookMark, pos,x,y);
                }
            }
        });
    }
}
