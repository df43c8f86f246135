/*
 * Inflates the shared item_read_mark_title layout and shows the NoteBean's chapterName as the
 * title.
 */
package com.torbedor.iReader.ui.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.adapter.BaseHolder;
import com.torbedor.iReader.ui.presenter.BasePresenter;

/**
 * Chapter title row above a group of NoteBean rows.
 */
public class BookLineTitleHolder extends BaseHolder<View, BasePresenter, NoteBean> {

    TextView mTitleTv;

    public BookLineTitleHolder(Context context, ViewGroup viewGroup) {
        super(LayoutInflater.from(context).inflate(R.layout.item_read_mark_title, viewGroup, false));
        mTitleTv = itemView.findViewById(R.id.title_tv);
    }

    @Override
    public void bindHolder(final NoteBean localIdeaBean, final int pos) {

        int padding = Util.dipToPixel(24);
        // The first row gets 8dp of top padding and any other row gets 24dp. Padding is set on
        // every bind because a recycled holder may move between position 0 and later positions,
        // and left, right and bottom padding are kept.
        if (pos == 0) {
            padding = Util.dipToPixel(8);
        }
        mTitleTv.setPadding(mTitleTv.getPaddingLeft(), padding, mTitleTv.getPaddingRight(), mTitleTv.getPaddingBottom());

        String summaryString = localIdeaBean.chapterName;
        mTitleTv.setText(summaryString);
    }
}
