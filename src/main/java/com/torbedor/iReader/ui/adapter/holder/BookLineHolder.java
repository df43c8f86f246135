/*
 * Builds the row for one NoteBean from item_read_bookline and fills it on each bind. The
 * constructor picks day or night gradient colors and label drawables once from the config.
 * bindHolder sets the texts and label and rebinds both click handlers to the current bean and
 * position.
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
import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.adapter.BaseHolder;
import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.iReader.ui.view.widget.StretchTextView;

import app.reader.listener.RangeItemClickListener;

/**
 * Row for a NoteBean. It shows the quoted summary, a date and a line or rect label, and has a
 * "more" button.
 */
public class BookLineHolder extends BaseHolder<View, BasePresenter, NoteBean> {

    /**
     * Color stops pair by index with mGradientPostionArr, so both arrays need the same length,
     * three here. Night mode replaces the colors but keeps the positions.
     */
    private int[] mGradientColorArr = {0x00ffffff, 0x99ffffff, 0xffffffff};
    private float[] mGradientPostionArr = {0, 0.1f, 1};
    TextView mDateView;
    ImageView mMoreIv;
    StretchTextView mQuotationTv;
    ImageView mLableIv;
    private int mReadLineResId = R.drawable.read_line;
    private int mReadRectResId = R.drawable.read_rect;

    public BookLineHolder(Context context, ViewGroup viewGroup) {
        super(LayoutInflater.from(context).inflate(R.layout.item_read_bookline, viewGroup, false));
        // Night mode is read only here, so a holder built before the mode changes keeps its old
        // gradient and label drawables.
        if (ConfigMgr.getInstance().getGeneralConfig().isReadNightMode()) {
            mGradientColorArr = new int[]{0x001F1E1C, 0x991F1E1C, 0xff1F1E1C};
            mReadLineResId = R.drawable.night_read_line;
            mReadRectResId = R.drawable.night_read_rect;
        }
        mDateView = itemView.findViewById(R.id.date_tv);
        mMoreIv = itemView.findViewById(R.id.more_iv);
        mQuotationTv = itemView.findViewById(R.id.quotation_tv);
        mLableIv = itemView.findViewById(R.id.label_iv);
        mQuotationTv.setTextColor(ContextCompat.getColor(mQuotationTv.getContext(), R.color.colorTextLightBody));
        mQuotationTv.setNightTextColor(ContextCompat.getColor(mQuotationTv.getContext(), R.color.nightReadMenuText));
        mQuotationTv.setNeedDrawArrow(false);
        mQuotationTv.setGradientColorPostionArr(mGradientColorArr, mGradientPostionArr);
    }

    @Override
    public void bindHolder(final NoteBean localIdeaBean, final int pos) {
        String summaryString = localIdeaBean.summary;
        if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
            summaryString = core.convertStrFanJian(summaryString, 1);
        }
        mQuotationTv.setText(summaryString);

        String dataString = Util.getTimeString(Util.getTimePassed(localIdeaBean.style), localIdeaBean.style);
        mDateView.setText(dataString);

        // notesType 0 shows the line label; every other value shows the rect label.
        if (localIdeaBean.notesType == 0) {
            mLableIv.setImageResource(mReadLineResId);
        } else {
            mLableIv.setImageResource(mReadRectResId);
        }

        // Listeners are rebuilt on each bind, so a recycled row reports its current bean and the
        // position it was bound at, with 0 as the third argument.
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(localIdeaBean, pos, 0);
                }
            }
        });

        mMoreIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //原始坐标系
                int[] location = new int[2];
                view.getLocationInWindow(location);
                // Only a RangeItemClickListener receives "more" clicks. Other listeners ignore
                // them.
                if(mOnItemClickListener instanceof RangeItemClickListener) {
                    // x is the gap from the button's right edge to the display's right edge, and y
                    // is the button's bottom in window coordinates. With a display 1080 pixels
                    // wide and a 96-pixel-square button at left 960 and top 400, x = 24 and y =
                    // 496.
                    int x = mMoreIv.getResources().getDisplayMetrics().widthPixels-location[0] - mMoreIv.getWidth();
                    int y = location[1] + mMoreIv.getHeight();
                    ((RangeItemClickListener) mOnItemClickListener).onItemRangeClick(localIdeaBean, pos,x,y);
                }
            }
        });
    }
}
