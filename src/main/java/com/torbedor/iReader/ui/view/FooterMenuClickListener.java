/*
 * Routes footer menu clicks. The MenuItem in the view's tag decides whether the layout's TTS or
 * auto-read handler runs first, and every click then goes on to menuItemListener if set.
 */
package com.torbedor.iReader.ui.view;

import android.view.View;

import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

class FooterMenuClickListener implements View.OnClickListener {
    final ReadFooterMenuLayout menuLayout;

    FooterMenuClickListener(ReadFooterMenuLayout layout) {
        menuLayout = layout;
    }

    @Override
    public void onClick(View view) {
        // The tag must be a MenuItem; a null tag fails on the mId read.
        MenuItem menuItem = (MenuItem) view.getTag();
        if (menuItem.mId == 21) {
            menuLayout.onTtsClick(view);
        } else if (menuItem.mId == 22) {
            menuLayout.onAutoReadClick(view);
        }
        if (menuLayout.menuItemListener != null) {
            menuLayout.menuItemListener.onClickItem(menuItem, view);
        }
    }
}
