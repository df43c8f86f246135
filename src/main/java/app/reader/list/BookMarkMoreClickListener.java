/*
 * Handles the "more" button on a bookmark row by reporting a popup anchor to a
 * RangeItemClickListener. The horizontal anchor is the adapter's contentWidth plus 16dp, and the
 * vertical one is the button's top in the window.
 */
package app.reader.list;

import android.view.View;

import app.reader.listener.RangeItemClickListener;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.Util;

class BookMarkMoreClickListener implements View.OnClickListener {
    final BookMarkAdapter adapter;
    final BookMark mark;
    final int position;

    BookMarkMoreClickListener(BookMarkAdapter adapter, BookMark mark, int position) {
        this.adapter = adapter;
        this.mark = mark;
        this.position = position;
    }


    @Override
    public void onClick(View view) {
        // getLocationInWindow fills x and y, but only the y value is forwarded.
        int location[] = new int[2];
        view.getLocationInWindow(location);
        // Other listener types get no call, so plain item listeners do not react to this button.
        if (adapter.listener instanceof RangeItemClickListener) {
            int scrWidth = adapter.context.getResources().getDisplayMetrics().widthPixels;
//                以内容宽度为基准显示位置
            int right = adapter.contentWidth + Util.dipToPixel(16);
            ((RangeItemClickListener) adapter.listener).onItemRangeClick(mark, position, right, location[1]);
        }
    }
}
