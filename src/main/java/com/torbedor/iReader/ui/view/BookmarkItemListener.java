/*
 * Adapts the generic range-click callbacks of the bookmark list to BookmarkListView: a range click
 * opens the floating more-menu at the touch point, and a plain click goes to the owner's
 * DualItemCallback, if one was set, together with the owner's adapter.
 */
package com.torbedor.iReader.ui.view;

import com.torbedor.iReader.read.Book.BookMark;

import app.reader.listener.RangeItemClickListener;

class BookmarkItemListener implements RangeItemClickListener
{
    final BookmarkListView owner;

    BookmarkItemListener(BookmarkListView owner)
    {
        this.owner = owner;
    }

    @Override
    public void onItemRangeClick(Object item, int pos, int x, int top)
    {
        dispatchMoreMenu((BookMark)item, pos, x, top);
    }

    @Override
    public void onItemClick(Object item, int pos, int value)
    {
        dispatchClick((BookMark)item, pos, value);
    }

    public void dispatchClick(BookMark item, int pos, int which)
    {
        // Without a callback from setListener a plain click does nothing.
        if (owner.listener != null)
            owner.listener.onFirstAction(item, owner.adapter, pos);
    }

    public void dispatchMoreMenu(BookMark item, int pos, int x, int top)
    {
        owner.showMoreMenu(item, pos, x, top);
    }
}
