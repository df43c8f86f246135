/*
 * Chapter-title row for bookmark lists that inflates item_read_mark_title and shows the BookMark's
 * mChapterName.
 */
package com.torbedor.iReader.ui.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.adapter.BaseHolder;
import com.torbedor.iReader.ui.presenter.BasePresenter;

public class BookMarkTitleHolder extends BaseHolder<View, BasePresenter, BookMark> {
    TextView mTitleTv;

    public BookMarkTitleHolder(Context context, ViewGroup viewGroup) {
        super(LayoutInflater.from(context).inflate(R.layout.item_read_mark_title, viewGroup, false));
        mTitleTv = itemView.findViewById(R.id.title_tv);
    }

    @Override
    public void bindHolder(final BookMark bookMark, final int pos) {

        int padding = Util.dipToPixel(24);
        // Position 0 gets 8dp of top padding and all others get 24dp. It is reset on each bind so
        // recycled holders don't keep the wrong value, and the other three paddings stay
        // unchanged.
        if (pos == 0) {
            padding = Util.dipToPixel(8);
        }
        mTitleTv.setPadding(mTitleTv.getPaddingLeft(), padding, mTitleTv.getPaddingRight(), mTitleTv.getPaddingBottom());

        mTitleTv.setText(bookMark.mChapterName);
    }
}
