/*
 * Font bar in the reader's footer: a seek bar for font size plus a row that opens the font choice.
 * The size range comes from the screen type in physical inches and is widened so it splits into
 * SCALE_NUM equal steps. Seek events store the value in mCurrValue and pass it to
 * ISettingFont.onChangeFontSize, and a tap on the font row calls onChangeFont with an empty
 * string. setFontSize moves the bar, refreshCurFont shows the configured font family, and
 * onThemeChanged tints the progress drawable in night mode.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.View.box.Aliquot;
import com.torbedor.iReader.View.box.Line_SeekBar;
import com.torbedor.iReader.View.box.NightLinearLayout;
import com.torbedor.iReader.View.box.listener.ListenerSeek;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.listener.ISettingFont;

/**
 * 阅读器底部工具栏 字体栏
 */

public class ReadFooterFontLayout extends NightLinearLayout {

    /**
     * Number of scale divisions on the seek bar; init lowers mFontMin so the range divides by it
     * exactly.
     */
    private static final int SCALE_NUM = 5;

    private Line_SeekBar mLine_SeekBar;
    private View mCurFontLayout;
    private TextView mCurFontTv;

    ISettingFont mFontLisener;
    int mCurrValue;
    private int mFontMax;
    private int mFontMin;

    private ListenerSeek mListenerSeek = new ListenerSeek() {

        // Only onSeek records a new size; adjust ignores the event.
        @Override
        public void adjust(View v, int p, int max, boolean isReal) {
        }

        @Override
        public void onSeek(View v, int p, int max, boolean isReal) {
            mCurrValue = p;
            if (mFontLisener != null) {
                mFontLisener.onChangeFontSize(mCurrValue);
            }
        }

    };

    public ReadFooterFontLayout(Context context) {
        this(context, null);
    }

    public ReadFooterFontLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        mFontMin = 20;
        mFontMax = 60;
        // Every branch sets both bounds, so the range is always taken from inches. The minimum is
        // 0.118 in for each type; PAD gets a larger maximum (0.220 in) than PHONE and the rest
        // (0.192 in).
        switch (DeviceInfor.mScreenType) {
        case PAD:
            mFontMin = Util.inToPixel(APP.getAppContext(), 0.118f);
            mFontMax = Util.inToPixel(APP.getAppContext(), 0.220f);
            break;
        case PHONE:
            mFontMin = Util.inToPixel(APP.getAppContext(), 0.118f);
            mFontMax = Util.inToPixel(APP.getAppContext(), 0.192f);
            break;
        default:
            mFontMin = Util.inToPixel(APP.getAppContext(), 0.118f);
            mFontMax = Util.inToPixel(APP.getAppContext(), 0.192f);
            break;
        }

        // Example: min 30 and max 52 give 22 % 5 = 2, so min drops by 3 to 27 and the range
        // becomes 25, an exact five steps.
        int tmp = (mFontMax - mFontMin) % SCALE_NUM;
        if (tmp != 0) {
            mFontMin -= (SCALE_NUM - tmp);
        }
        LayoutInflater.from(context).inflate(R.layout.read_footer_font_layout, this);
        mLine_SeekBar = (Line_SeekBar) findViewById(R.id.seek_bar);
        mCurFontTv = (TextView) findViewById(R.id.cur_font);
        mCurFontLayout = findViewById(R.id.change_font_ll);
        mCurFontLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mFontLisener != null) {
                    mFontLisener.onChangeFont("");
                }
            }
        });

        // Left button steps the size by -1, right by +1.
        Aliquot aliquot_L = new Aliquot(0, R.drawable.font_reduce, 1);
        Aliquot aliquot_R = new Aliquot(0, R.drawable.font_add, 0);
        aliquot_L.mAliquotValue = -1;
        aliquot_R.mAliquotValue = 1;

        // mCurrValue is still its default 0 here; the real size arrives later through setFontSize.
        mLine_SeekBar.build(mFontMax, mFontMin, mCurrValue, aliquot_L, aliquot_R, false);
        mLine_SeekBar.setListenerSeek(mListenerSeek);
        mLine_SeekBar.setScaleNum(SCALE_NUM);
        Drawable second_loading = ContextCompat.getDrawable(getContext(), R.drawable.seek_bar_second_loading);
        mLine_SeekBar.setProgressDrawable(second_loading);
        mLine_SeekBar.disablePreNext();
        // Sets the font label and the night or day drawable at once, replacing the untinted
        // drawable set just above.
        refreshCurFont();
        onThemeChanged(true);
    }

    public void setFontLisener(ISettingFont lisener) {
        this.mFontLisener = lisener;
    }

    public void setFontSize(int _data) {
        if (mLine_SeekBar != null) {
            mLine_SeekBar.setProgress(_data);
        }
    }

    public void refreshCurFont() {
        mCurFontTv.setText(ConfigMgr.getInstance().getReadConfig().mFontFamily);
    }

    @Override
    public void onThemeChanged(boolean refreshAll) {
        super.onThemeChanged(refreshAll);
        if (ConfigMgr.getInstance().getGeneralConfig().isReadNightMode()) {
            Drawable nightProgressDrawable = ContextCompat.getDrawable(getContext(), R.drawable.seek_bar_second_loading);
            nightProgressDrawable = BM.tintDrawable(nightProgressDrawable, ContextCompat.getColor(getContext(), R.color.nightReadIcon));
            mLine_SeekBar.setProgressDrawable(nightProgressDrawable);

        } else {
            mLine_SeekBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.seek_bar_second_loading));
        }


    }
}
