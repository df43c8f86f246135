/*
 * Menu callback for one bookmark row in a BookmarkListView, holding that bookmark and its
 * position. A choice first closes two windows through the owner's windowControl, when that exists,
 * and closes the menu site without animation. Only menu id 28 then deletes the bookmark through
 * deleteBookMark3.
 */
package com.torbedor.iReader.ui.view;

import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.window.ListenerSite;
import com.torbedor.iReader.ui.window.WindowListSite;

class MenuSiteListener implements ListenerSite {
    final BookmarkListView owner;
    final WindowListSite site;
    final BookMark bookMark;
    final int position;

    MenuSiteListener(BookmarkListView owner, WindowListSite site, BookMark bookMark, int position) {
        super();
        this.owner = owner;
        this.site = site;
        this.bookMark = bookMark;
        this.position = position;
    }

    @Override  // com.torbedor.iReader.ui.window.ListenerSite
    public void onSite(MenuItem menuitem) {
        if(this.owner.windowControl != null) {
            this.owner.windowControl.dissmiss(900000001);
            this.owner.windowControl.dissmiss(900000000);
        }
        this.site.closeWithoutAnimation();
        if(menuitem.mId == 28) {
            this.owner.deleteBookMark3(this.bookMark, this.position);
        }
    }
}
