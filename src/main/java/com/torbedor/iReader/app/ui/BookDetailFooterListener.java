/*
 * Handles the footer buttons of a dialog about one book. Only type 11 acts: with a network it
 * prepares the book to be downloaded again, posts message 10110 and opens the in-app book detail
 * page for that book's ID; without a network it only shows the no-network toast.
 */
package com.torbedor.iReader.app.ui;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookshelfHelper;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.read.iReader.plugin.R;

class BookDetailFooterListener implements IDefaultFooterListener {

    final BookItem bookItem;
    final ActivityBase activity;


    BookDetailFooterListener(ActivityBase activity, BookItem item) {
        this.activity = activity;
        bookItem = item;
    }

    @Override
    public void onEvent(int type, Object obj) {
        // Every type other than 11 counts as not confirmed and skips straight to the reset below.
        boolean confirmed = type == 11 ? true : false;
        if (confirmed) {
            if (Device.getNetType() == -1) {
                APP.showToast(APP.getString(R.string.no_net));
            } else {
                BookshelfHelper.prepareRedownload(bookItem);
                APP.sendEmptyMessage(10110);

                String url = "ireaderpro://native/bookstore/book_detail?bookId=" + bookItem.mBookID;
                DyncEnterManager.startActivityOrFragment(activity, url, null);
            }
        }

        // Runs for every button type, including the no-network case, so the pending redownload
        // item is cleared once the dialog is answered.
        APP.setReDownloadBookItem(null);
    }
}
