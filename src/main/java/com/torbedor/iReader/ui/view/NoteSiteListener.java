package com.torbedor.iReader.ui.view;

import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.ListenerSite;
import com.torbedor.iReader.ui.window.WindowListSite;

/**
 * The row menu of one note (delete, edit). Keeps the note and its position as they were when the
 * menu was opened.
 */
class NoteSiteListener implements ListenerSite {
    final LineNoteMenuLayout owner;
    final WindowListSite site;
    final NoteBean bean;
    final int position;

    NoteSiteListener(LineNoteMenuLayout owner, WindowListSite site, NoteBean bean, int position) {
        this.owner = owner;
        this.site = site;
        this.bean = bean;
        this.position = position;
    }

    @Override
    public void onSite(MenuItem item) {
        // The menu closes first; the list window stays open.
        if (owner.windowControl != null) {
            owner.windowControl.dissmiss(900000001);
        }
        site.closeWithoutAnimation();
        if (item.mId == IMenu.MENU_ID_DELETE) {
            owner.confirmDelete(bean, position);
        } else if (item.mId == IMenu.MENU_ID_EDIT) {
            LineNoteMenuLayout.startEditNote(owner, bean);
        }
    }
}
