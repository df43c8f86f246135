/*
 * Click handler for a bookmark's content view. When a listener is set, it forwards the captured
 * mark and position, plus a fixed third argument of 1, to the adapter's listener.
 */
package app.reader.list;

import android.view.View;

import com.torbedor.iReader.read.Book.BookMark;

class BookMarkClickListener implements View.OnClickListener {
    final BookMarkAdapter adapter;
    final BookMark mark;
    final int position;


    BookMarkClickListener(BookMarkAdapter adapter, BookMark mark, int position) {
        this.adapter = adapter;
        this.mark = mark;
        this.position = position;
    }


    @Override
    public void onClick(View view) {
        if (adapter.listener != null) {
            adapter.listener.onItemClick(mark, position, 1);
        }
    }
}
