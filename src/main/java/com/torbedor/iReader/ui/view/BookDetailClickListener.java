/*
 * Click handler for the chapter directory's header: unless Util.inQuickClick() reports true, it
 * passes the id of the owner's book item to Util.launchBookDetail, and it does nothing when the
 * book or its item is null.
 */
package com.torbedor.iReader.ui.view;

import android.view.View;

import com.torbedor.iReader.tools.Util;

class BookDetailClickListener implements View.OnClickListener {
    final ChapterDirectoryView owner;

    BookDetailClickListener(ChapterDirectoryView owner) {
        super();
        this.owner = owner;
    }

    @Override  // android.view.View$OnClickListener
    public void onClick(View view) {
        if (Util.inQuickClick()){
            return;
        }
        if (this.owner.book != null && this.owner.book.getBookItem() != null) {
            Util.launchBookDetail(owner.book.getBookItem().mBookID);
        }
    }
}
