/*
 * Binds one BookMark into the item_read_bookmark row: its summary text and a date formatted from
 * mDate. Night or day gradient colors are chosen once in the constructor, from the general config,
 * while the language flag is read on every bind. Each bind attaches a BookmarkClickListener to the
 * row and a BookmarkMenuListener to the more icon, and both call back through this holder's
 * listener.
 */
package app.reader.notes;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.adapter.BaseRVHolder;
import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.iReader.ui.view.widget.StretchTextView;
import com.torbedor.read.iReader.plugin.R;

public class BookmarkHolder extends BaseRVHolder<View, BasePresenter, BookMark> {

    /**摘要内容*/
    StretchTextView contentView;

    /**涂鸦日期内容*/
    TextView dateView;

    /**更多入口*/
    ImageView moreView;

    public BookmarkHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.item_read_bookmark, parent, false));
        // Field initializers run before this block, so the night colors replace the default
        // declared at the end of the class. gradientPositions is used in both modes.
        if (ConfigMgr.getInstance().getGeneralConfig().isReadNightMode()) {//夜间模式
            gradientColors = new int[]{0x1F1E1C, 0x991F1E1C, 0xFF1F1E1C};
        }

        dateView = (TextView) itemView.findViewById(R.id.date_tv);
        moreView = (ImageView) itemView.findViewById(R.id.more_iv);

        contentView = (StretchTextView) itemView.findViewById(R.id.content_tv);
        contentView.setTextColor(ContextCompat.getColor(contentView.getContext(), R.color.colorTextLightBody));
        contentView.setNightTextColor(ContextCompat.getColor(contentView.getContext(), R.color.nightReadMenuText));
        contentView.setNeedDrawArrow(false);
        contentView.setGradientColorPostionArr(gradientColors, gradientPositions);
    }

    @Override
    public void bind(BookMark info, final int position) {
        String timeStr = Util.getFormatTimeForUgc(info.mDate);

        String mSummary = info.mSummary;
        // When the flag is set, the summary passes through core.convertStrFanJian with argument 1
        // before display.
        if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
            mSummary = core.convertStrFanJian(mSummary, 1);
        }
        contentView.setText(mSummary);
        dateView.setText(timeStr);

        rootView.setOnClickListener(new BookmarkClickListener(this, info, position));
        moreView.setOnClickListener(new BookmarkMenuListener(this, info, position));
    }

    private int[] gradientColors = new int[]{0x00FFFFFF, 0x99FFFFFF, 0xFFFFFFFF};//渐变比例数组
    private float[] gradientPositions = new float[]{0f, 0.1f, 1f};
}
