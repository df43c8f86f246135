/*
 * Fills in the hooks of LineNoteMenuLayout for the line-note list. The title shows the note count
 * through the my_line_info format string, the empty state shows the empty-line tip with an image
 * that follows the reader's night mode, and the row menu comes from IMenu.initBookLineMoreMenu.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.read.iReader.plugin.R;

import java.util.ArrayList;

public class EmptyLinePanel extends LineNoteMenuLayout
{
    public EmptyLinePanel(Context context, BookManager bookManager, RenderConfig renderConfig)
    {
        super(context, bookManager, renderConfig);
    }

    @Override
    public void onNoteCountChanged(int count)
    {
        String info = getResources().getString(R.string.my_line_info);
        titleView.setText(String.format(info, count));
    }

    @Override
    public void onEmpty()
    {
        // The day image is the default and is replaced only in night mode.
        int img = R.drawable.empty_user_related;

        if (ConfigMgr.getInstance().getGeneralConfig().isReadNightMode())
            img = R.drawable.empty_user_related_night;

        emptyView.showEmpty(APP.getString(R.string.tips_empty_line), img);
    }

    @Override
    public ArrayList<MenuItem> createMenuItems()
    {
        return IMenu.initBookLineMoreMenu();
    }
}
