/*
 * Binds one line note (a NoteBean) into the item_read_bookline row: the quoted summary, a date
 * formatted from info.style, and a type icon. The constructor picks day or night gradient colors
 * and icons once, from the general config, so a holder keeps that look until it is recreated. bind
 * runs on every reuse. It puts a BookLineClickListener on the row and a BookLineMenuListener on
 * the more icon, and both call back through this holder's listener.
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
import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.adapter.BaseRVHolder;
import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.iReader.ui.view.widget.StretchTextView;
import com.torbedor.read.iReader.plugin.R;

public class BookLineHolder extends BaseRVHolder<View, BasePresenter, NoteBean> {

    /**划线摘要内容*/
    StretchTextView quotationView;

    /**划线类型图标*/
    ImageView labelView;

    /**涂鸦日期内容*/
    TextView dateView;

    /**更多入口*/
    ImageView moreView;

    public BookLineHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.item_read_bookline, parent, false));
        // Field initializers run after super(...) returns and before this block, so these night
        // values replace the day defaults declared at the bottom of the class.
        if (ConfigMgr.getInstance().getGeneralConfig().isReadNightMode()) {//夜间模式
            gradientColors = new int[]{0x1F1E1C, 0x991F1E1C, 0xFF1F1E1C};
            lineIconRes = R.drawable.night_read_line;
            rectIconRes = R.drawable.night_read_rect;
        }

        dateView = (TextView) itemView.findViewById(R.id.date_tv);
        moreView = (ImageView) itemView.findViewById(R.id.more_iv);

        quotationView = (StretchTextView) itemView.findViewById(R.id.quotation_tv);
        labelView = (ImageView) itemView.findViewById(R.id.label_iv);

        quotationView.setTextColor(ContextCompat.getColor(quotationView.getContext(), R.color.colorTextLightBody));
        quotationView.setNightTextColor(ContextCompat.getColor(quotationView.getContext(), R.color.nightReadMenuText));
        quotationView.setNeedDrawArrow(false);
        // Each color is paired by index with the gradientPositions entry, and the same positions
        // serve both modes.
        quotationView.setGradientColorPostionArr(gradientColors, gradientPositions);
    }

    @Override
    public void bind(NoteBean info, final int position) {
        String quote = info.summary;
        // The language flag is read on every bind, so a change shows on the next rebind. When it
        // is set, the summary passes through core.convertStrFanJian with argument 1.
        if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
            quote = core.convertStrFanJian(quote, 1);
        }
        quotationView.setText(quote);

        String date = Util.getFormatTimeForUgc(info.style);
        dateView.setText(date);

        // notesType 0 shows the line icon; any other value shows the rect icon. The icon is set on
        // every bind, so a reused row never keeps the previous note's icon.
        if (info.notesType == 0) {
            labelView.setImageResource(lineIconRes);
        } else {
            labelView.setImageResource(rectIconRes);
        }

        rootView.setOnClickListener(new BookLineClickListener(this, info, position));
        moreView.setOnClickListener(new BookLineMenuListener(this, info, position));
    }

    private int[] gradientColors = new int[]{0x00FFFFFF, 0x99FFFFFF, 0xFFFFFFFF};//渐变比例数组
    private float[] gradientPositions = new float[]{0f, 0.1f, 1f};

    private int lineIconRes = R.drawable.read_line;
    private int rectIconRes = R.drawable.read_rect;
}
