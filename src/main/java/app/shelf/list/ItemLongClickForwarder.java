/*
 * One long-click listener shared by all book views in BookGridAdapter. It passes the pressed view
 * to the adapter's current item listener and returns that listener's result.
 */
package app.shelf.list;

import android.view.View;

import com.torbedor.iReader.bookshelf.ui.widget.BookShelfItemView;

class ItemLongClickForwarder implements View.OnLongClickListener {

    final BookGridAdapter adapter;

    ItemLongClickForwarder(BookGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onLongClick(View view) {
        if (adapter.itemListener != null) {
            // The item listener decides whether the long press is consumed.
            return adapter.itemListener.onItemLongClick((BookShelfItemView) view);
        }
        // Without a listener the long press is reported as not consumed.
        return false;
    }

}
