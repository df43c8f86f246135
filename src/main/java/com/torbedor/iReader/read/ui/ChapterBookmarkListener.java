/*
 * Handles a tap in the chapter and bookmark list. It closes both list windows, then jumps to a
 * chapter by id or to a bookmark's position. Any other item type only closes the windows.
 */
package com.torbedor.iReader.read.ui;

import app.reader.list.DualItemCallback;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.read.Book.BookMark;

class ChapterBookmarkListener implements DualItemCallback
{
    final BookBrowserFragment fragment;

    ChapterBookmarkListener(BookBrowserFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onFirstAction(Object item, Object itemId, int pos)
    {
        fragment.mControl.dissmiss(900000001);
        fragment.mControl.dissmiss(900000008);
        if (item instanceof ChapterItem)
        {
            ChapterItem ci = (ChapterItem) item;
            fragment.layoutCore.onGotoChap(ci.getId());
            // Only chapter jumps set the auto-order keys; bookmark jumps leave them as they were.
            FeeManager.getInstance().setAutoOrderKeys(
                    "CLI_bkmu0901","chapList");
        }
        else if (item instanceof BookMark)
        {
            BookMark data = (BookMark) item;
            fragment.layoutCore.onGotoPosition(data.mPositon);
        }
    }

    @Override
    public void onSecondAction(Object item, Object itemId, int pos)
    {
    }
}
