/*
 * Notes tab of the reader's chapter list, supplying BaseReadLineNoteLayout's hooks: the heading
 * with the note count, the empty view, and the more-menu items.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.read.Book.AbsBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;

import java.util.ArrayList;

/**
 * 阅读器中章节列表中笔记
 */

public class ReadBookNoteLayout extends BaseReadLineNoteLayout {

    public ReadBookNoteLayout(Context context, AbsBook book, RenderConfig renderConfig) {
        super(context, book, renderConfig);
    }

    @Override
    public void updateTitle(int itemCount) {
        String countStr = getResources().getString(R.string.my_note_info);
        mTitleTv.setText(String.format(countStr, itemCount));
    }

    @Override
    public void showNoData() {
        int idRes = R.drawable.empty_user_related;
        if (ConfigMgr.getInstance().getGeneralConfig().isReadNightMode()) {
            idRes = R.drawable.empty_user_related_night;
        }
        mErrorRootView.showEmptyView(APP.getString(R.string.tips_empty_annotate),
                idRes);
    }

    @Override
    public ArrayList<MenuItem> getMoreItemList() {
        return IMenu.initBookNoteMoreMenu();
    }
}
