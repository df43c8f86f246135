/*
 * Header row for a BookNoteGroup that shows the cover, book name and author from
 * item_book_note_head. A click anywhere on the row goes to the item listener with the group, its
 * position and 0.
 */
package com.torbedor.iReader.ui.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.adapter.BaseHolder;
import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.iReader.ui.view.widget.BookCoverView;

import notemodel.BookNoteGroup;

public class BookNoteHeadHolder extends BaseHolder<View, BasePresenter, BookNoteGroup> {

    BookCoverView mBookIv;
    TextView mBookNameTv;
    TextView mAuthorTv;

    public BookNoteHeadHolder(Context context, ViewGroup viewGroup) {
        super(LayoutInflater.from(context).inflate(R.layout.item_book_note_head, viewGroup, false));
        mBookIv = itemView.findViewById(R.id.book_view);
        mBookNameTv = itemView.findViewById(R.id.book_name);
        mAuthorTv = itemView.findViewById(R.id.author);
    }

    @Override
    public void bindHolder(final BookNoteGroup data, final int pos) {
        mBookIv.setStyle(4);
        // A cover is set only when bookId converts to a positive id. Otherwise this bind
        // hides the cover view.
        int id = Util.convertStr2Int(data.bookId);
        // Visibility is set on every bind, so a recycled header that hid its cover shows it again
        // for a valid id. INVISIBLE keeps the cover's space in the layout.
        mBookIv.setVisibility(id > 0 ? View.VISIBLE : View.INVISIBLE);
        if (id > 0) {
            mBookIv.setCover(0, id);
        }
        // Author and book name are set as given, without the language conversion the note and
        // bookmark rows apply.
        mAuthorTv.setText(data.author);
        mBookNameTv.setText(data.bookName);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(data, pos, 0);
                }
            }
        });
    }
}
