/*
 * When a window closes on an online book, this clears the dispatcher's downloading state for that
 * book. The id is passed as text, the same way ReadWindowStatusListener does it.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.serializedEpub.task.ReadOrderTaskDispatcher;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;

class BookIdWindowStatusListener implements ListenerWindowStatus
{
    final BookBrowserFragment fragment;

    BookIdWindowStatusListener(BookBrowserFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onOpened(int viewId)
    {
    }

    @Override
    public void onClosed(int viewId)
    {
        if (fragment.isOnlineBook())
        {
            // Defaults to "0" when mBook or its item is null. Otherwise mBookID is turned into
            // text, e.g. 1024 gives "1024".
            String bookId = "0";
            if(fragment.mBook!=null&&fragment.mBook.getBookItem()!=null)
                bookId = "" + fragment.mBook.getBookItem().mBookID;
            ReadOrderTaskDispatcher.getInstance().clearDownloading(bookId, null);
        }
    }
}
