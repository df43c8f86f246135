/*
 * Handles clicks on items inside the pager tabs, holding the tab's own adapter so a menu action
 * can update that same list. Range clicks pick a pop-up menu by item type: the bookmark menu for a
 * BookMark, the note menu for a NoteBean whose isNote is true, and the line menu for any other
 * NoteBean; other objects are ignored.
 */
package com.torbedor.iReader.cloud3.fragment;

import app.reader.listener.RangeItemClickListener;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.linkageView.HeaderAndFooterAdapter;
import notemodel.BookNoteGroup;

class BookItemListener implements RangeItemClickListener {
    final BookNoteDetailFragment fragment;
    final HeaderAndFooterAdapter adapter;

    BookItemListener(BookNoteDetailFragment fragment, HeaderAndFooterAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void onItemRangeClick(Object object, int position, int x, int y) {
        if (object instanceof BookMark) {
            fragment.showMoreMenu(adapter, IMenu.initBookMarkMoreMenu(), object, position, x, y);
        } else if (object instanceof NoteBean) {
            if (((NoteBean) object).isNote()) {
                fragment.showMoreMenu(adapter, IMenu.initBookNoteMoreMenu(), object, position, x, y);
            } else {
                fragment.showMoreMenu(adapter, IMenu.initBookLineMoreMenu(), object, position, x, y);
            }
        }
    }

    @Override
    public void onItemClick(Object object, int position, int extra) {
        // Plain clicks need the presenter for the book id; bookmarks and notes reopen the book at
        // their stored position (mPositon or positionS).
        if (fragment.mPresenter == null) return;
        int bookId = fragment.mPresenter.getBookId();
        if (object instanceof BookNoteGroup) {
            Util.launchBookDetail(bookId);
        } else if (object instanceof BookMark) {
            fragment.mPresenter.openBook(bookId, ((BookMark) object).mPositon);
        } else if (object instanceof NoteBean) {
            fragment.mPresenter.openBook(bookId, ((NoteBean) object).positionS);
        }
    }
}
