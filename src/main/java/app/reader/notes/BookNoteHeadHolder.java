/*
 * Fills the item_book_note_head row with a BookNoteGroup's cover, author and name. On each bind it
 * attaches a BookNoteHeadClickListener that reports taps on the whole row through this holder's
 * listener.
 */
package app.reader.notes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.adapter.BaseRVHolder;
import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.iReader.ui.view.widget.BookCoverView;
import com.torbedor.read.iReader.plugin.R;

import notemodel.BookNoteGroup;

public class BookNoteHeadHolder extends BaseRVHolder<View, BasePresenter, BookNoteGroup> {

    BookCoverView coverView;
    TextView nameView, authorView;

    public BookNoteHeadHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.item_book_note_head, parent, false));
        coverView = (BookCoverView) itemView.findViewById(R.id.book_view);
        nameView = (TextView) itemView.findViewById(R.id.book_name);
        authorView = (TextView) itemView.findViewById(R.id.author);
    }

    @Override
    public void bind(BookNoteGroup entity, int position) {
        coverView.setStyle(4);
        // Only a bookId that converts to a positive number sets a cover; otherwise the cover view
        // is hidden.
        int cover = Util.convertStr2Int(entity.bookId);
        // INVISIBLE keeps the cover's layout space. Visibility is reset on every bind because a
        // recycled row may still show the previous book's cover.
        coverView.setVisibility(cover > 0 ? View.VISIBLE : View.INVISIBLE);
        if (cover > 0) {
            coverView.setCover(24, cover);
        }
        // Author and name are set unconditionally, so each bind overwrites whatever a previous
        // group left in the row.
        authorView.setText(entity.author);
        nameView.setText(entity.name);

        itemView.setOnClickListener(new BookNoteHeadClickListener(this, entity, position));
    }
}
