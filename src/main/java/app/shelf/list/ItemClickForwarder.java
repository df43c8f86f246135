/*
 * One click listener shared by all book views in BookGridAdapter. It passes the clicked view to
 * the adapter's current item listener.
 */
package app.shelf.list;

import android.view.View;

import com.torbedor.iReader.bookshelf.ui.widget.BookShelfItemView;

class ItemClickForwarder implements View.OnClickListener {

    final BookGridAdapter adapter;

    ItemClickForwarder(BookGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // Reads the adapter's listener at click time, so a listener set after the views were built
        // still receives clicks.
        if (adapter.itemListener != null) {
            adapter.itemListener.onItemClick((BookShelfItemView) view);
        }
    }

}
