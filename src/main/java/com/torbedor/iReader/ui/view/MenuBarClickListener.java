/*
 * Forwards a header menu button click to menuBarListener with the layout id, the menu id from the
 * view's tag, 0, and a y equal to the layout's top plus its top padding.
 */
package com.torbedor.iReader.ui.view;

import android.view.View;

import com.torbedor.iReader.tools.Util;

class MenuBarClickListener implements View.OnClickListener {
    final ReadHeadMenuLayout headMenuLayout;

    MenuBarClickListener(ReadHeadMenuLayout layout) {
        headMenuLayout = layout;
    }

    @Override
    public void onClick(View view) {
        // Unboxing needs a non-null Integer tag.
        int menuId = (Integer) view.getTag();
        int y = headMenuLayout.getTop() + headMenuLayout.getPaddingTop();
        // Clicks for which Util.inQuickClick returns true are dropped.
        if (headMenuLayout.menuBarListener != null && !Util.inQuickClick()) {
            headMenuLayout.menuBarListener.onMenuBar(headMenuLayout.getId(), menuId, 0, y);
        }
    }
}
