/*
 * Handles a tap in the highlight and idea list. It closes the same two list windows as
 * ChapterBookmarkListener, then moves layoutCore to the item's position.
 */
package com.torbedor.iReader.read.ui;

import app.reader.list.DualItemCallback;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;

class HighlightSelectListener implements DualItemCallback
{
    final BookBrowserFragment fragment;

    HighlightSelectListener(BookBrowserFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onFirstAction(Object item, Object itemId, int pos)
    {
        fragment.mControl.dissmiss(900000001);
        fragment.mControl.dissmiss(900000008);
        // A BookHighLight jumps to its start positionS. Any other item is cast to PercentIdeaBean
        // and jumps to its end positionE instead.
        if (item instanceof BookHighLight)
        {
            BookHighLight bhl = (BookHighLight) item;
            // Type 2 notes also set static HighLighter fields, which stay set after this call
            // because nothing here resets them.
            if (bhl.notesType == 2)
            {
                HighLighter.sNoteIdForStrong = bhl.id;
                HighLighter.sIsShowNoteNaviIcon = true;
            }
            fragment.layoutCore.onGotoPosition(bhl.positionS);
        }
        else
        {
            // 想法
            fragment.layoutCore.onGotoPosition(((com.torbedor.iReader.idea.bean.PercentIdeaBean) item).positionE);
        }
    }

    @Override
    public void onSecondAction(Object item, Object itemId, int pos)
    {
    }
}
