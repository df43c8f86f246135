/*
 * Runs the choice made in the pop-up menu that showMoreMenu opens, acting on the item the menu was
 * opened for together with its tab adapter and position. The menu item's mId selects the action,
 * and each action first checks the target's type, so an id that does not fit the target does
 * nothing.
 */
package com.torbedor.iReader.cloud3.fragment;

import app.reader.listener.ItemClickListener;
import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.view.widget.linkageView.HeaderAndFooterAdapter;

class MenuItemClickListener implements ItemClickListener {
    final BookNoteDetailFragment fragment;
    final Object target;
    final HeaderAndFooterAdapter adapter;
    final int position;

    MenuItemClickListener(BookNoteDetailFragment fragment, Object target, HeaderAndFooterAdapter adapter, int position) {
        this.fragment = fragment;
        this.target = target;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onItemClick(Object object, int x, int y) {
        MenuItem item = (MenuItem) object;
        handleMenuItem(item, x, y);
    }

    public void handleMenuItem(MenuItem item, int x, int y) {
        // Id 48 opens the annotation editor for a note; id 40 asks for confirmation only when
        // isNote is true and deletes other notes directly; id 28 deletes a bookmark; other ids are
        // ignored.
        switch (item.mId) {
            case 48:
                if (target instanceof NoteBean) {
                    fragment.jumpToNoteEditor((NoteBean) target);
                }
                break;
            case 40:
                if (target instanceof NoteBean) {
                    if (((NoteBean) target).isNote()) {
                        fragment.confirmDeleteNote(adapter, (NoteBean) target, position);
                    } else {
                        fragment.performNoteAction(adapter, (NoteBean) target, position);
                    }
                }
                break;
            case 28:
                if (target instanceof BookMark) {
                    fragment.handleBookMarkAction(adapter, (BookMark) target,  position);
                }
                break;
        }
    }
}
