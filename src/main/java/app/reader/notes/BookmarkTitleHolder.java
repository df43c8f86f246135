/*
 * Shows a BookMark's chapter name as a section title in the item_read_mark_title row, with a
 * smaller top gap for the first row of the list.
 */
package app.reader.notes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.adapter.BaseRVHolder;
import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.read.iReader.plugin.R;

public class BookmarkTitleHolder extends BaseRVHolder<View, BasePresenter, BookMark> {

    TextView titleView;

    public BookmarkTitleHolder(Context context, ViewGroup parent) {
        super(LayoutInflater.from(context).inflate(R.layout.item_read_mark_title, parent, false));
        titleView = (TextView) itemView.findViewById(R.id.title_tv);
    }

    @Override
    public void bind(BookMark info, int position) {
        final int base = Util.dipToPixel(24);
        int ml = base;
        // Position 0 gets 8dp of top padding and every other row gets 24dp, while the other three
        // sides keep their current padding. The padding is set on every bind because a recycled
        // view may still carry the first row's value.
        if (position == 0) {
            ml = Util.dipToPixel(8);
        }
        titleView.setPadding(titleView.getPaddingLeft(), ml, titleView.getPaddingRight(), titleView.getPaddingBottom());
        titleView.setText(info.mChapterName);
    }
}
