/*
 * Binds one note into the item_read_booknote row; the note is a NoteBean holding a quoted summary
 * and the reader's remark. The constructor fixes text sizes, line limits and day or night
 * gradients once, from the general config. bind runs on each reuse and sets the texts and the
 * date. It also restores the remark's expanded state and hooks a NoteStretchListener that writes
 * that state back into the bean, so expansion survives recycling. Taps on the remark, the quote
 * and the highlight marker all go through one NoteClickListener; the more icon uses
 * BookNoteMenuListener.
 */
package app.reader.notes;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.torbedor.iReader.ui.window.WindowLineNote;
import com.torbedor.read.iReader.plugin.R;

public class BookNoteHolder extends BaseRVHolder<View, BasePresenter, NoteBean> {

    StretchTextView remarkView;

    StretchTextView quotationView;

    TextView dateView;

    ImageView moreView;

    private ImageView highlightView;

    public BookNoteHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.item_read_booknote, parent, false));
        // Field initializers have already run at this point, so these night values override the
        // day defaults below. The highlight drawable has no default, so both branches must set it.
        if (ConfigMgr.getInstance().getGeneralConfig().isReadNightMode()) {
            gradientColors = new int[]{0x1F1E1C, 0x991F1E1C, 0xFF1F1E1C};
            quoteGradientColors = new int[]{0x242321, 0x99242321, 0xFF242321};
            highlightDrawable = context.getResources().getDrawable(R.drawable.shape_read_note_highlight_night);
        } else {
            highlightDrawable = context.getResources().getDrawable(R.drawable.shape_read_note_highlight);
        }

        highlightView = (ImageView) itemView.findViewById(R.id.label_highlight);
        dateView = (TextView) itemView.findViewById(R.id.date_tv);
        moreView = (ImageView) itemView.findViewById(R.id.more_iv);

        remarkView = (StretchTextView) itemView.findViewById(R.id.content_tv);
        quotationView = (StretchTextView) itemView.findViewById(R.id.quotation_tv);

        remarkView.setTextColor(ContextCompat.getColor(remarkView.getContext(), R.color.colorTextLightBody));
        remarkView.setNightTextColor(ContextCompat.getColor(remarkView.getContext(), R.color.nightReadMenuText));
        remarkView.setTextSize(14);
        // The remark is capped at 6 lines at size 14, and the quote below at 3 lines at size 12.
        // Remark and quote each get their own gradient color array.
        remarkView.setMaxLines(6);
        remarkView.setGradientColorPostionArr(gradientColors, gradientPositions);

        quotationView.setTextSize(12);
        quotationView.setMaxLines(3);
        quotationView.setNeedDrawArrow(false);
        quotationView.setTextColor(ContextCompat.getColor(quotationView.getContext(), R.color.colorTextLightMinor));
        quotationView.setNightTextColor(ContextCompat.getColor(quotationView.getContext(), R.color.nightReadMenuText));
        quotationView.setGradientColorPostionArr(quoteGradientColors, quoteGradientPositions);
        highlightView.setBackgroundDrawable(highlightDrawable);
    }

    @Override
    public void bind(NoteBean info, final int position) {
        String quote = info.summary;
        if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
            quote = core.convertStrFanJian(quote, 1);
        }
        quotationView.setText(quote);

        String remark = info.remark;
        // The saved expanded state is applied before the text. Later changes are copied back into
        // info by the stretch listener, because the bean, not the recycled view, holds the state.
        remarkView.setIsSpread(info.mIsRemarkSpread);
        remarkView.setText(remark);

        String date = Util.getFormatTimeForUgc(info.style);
        dateView.setText(date);

        remarkView.setStretchListener(new NoteStretchListener(this, info));

        // A single listener instance serves the remark, the quote and the highlight marker, so all
        // three report the same item and position.
        NoteClickListener clickListener = new NoteClickListener(info, position, 0);
        remarkView.setOnClickListener(clickListener);
        quotationView.setOnClickListener(clickListener);

        // A negative sHighLightId marks no row. For example, an sHighLightId of 5 marks only the
        // row whose id is 5. The else branch hides the marker and clears its listener, so a reused
        // row does not keep a previous note's mark.
        if (WindowLineNote.sHighLightId >= 0 && info.id == WindowLineNote.sHighLightId) {
            highlightView.setVisibility(View.VISIBLE);
            highlightView.setOnClickListener(clickListener);
        } else {
            highlightView.setVisibility(View.INVISIBLE);
            highlightView.setOnClickListener(null);
        }

        moreView.setOnClickListener(new BookNoteMenuListener(this, info, position));
    }

    /**
     * Hides the marker only until the next bind, which checks sHighLightId again.
     */
    public void hideHighlight() {
        highlightView.setVisibility(View.INVISIBLE);
    }

    private Drawable highlightDrawable;

    private int[] gradientColors = new int[]{0x00FFFFFF, 0x99FFFFFF, 0xFFFFFFFF};
    private float[] gradientPositions = new float[]{0f, 0.1f, 1f};

    private int[] quoteGradientColors = new int[]{0x00F6F6F6, 0x99F6F6F6, 0xFFF6F6F6};
    private float[] quoteGradientPositions = new float[]{0f, 0.1f, 1f};

    /**
     * It is an inner class so it reads the enclosing holder's listener at tap time; it reports
     * kind 0.
     */
    class NoteClickListener implements View.OnClickListener {

        NoteBean info;
        int position, kind;

        public NoteClickListener(NoteBean info, int position, int kind) {
            this.info = info;
            this.position = position;
            this.kind = kind;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(info, position, 0);
            }
        }
    }
}
