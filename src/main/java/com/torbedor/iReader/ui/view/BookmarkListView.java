/*
 * Shows a book's bookmarks in a RecyclerView with a count line and an empty-state image, and
 * deletes single bookmarks. setBookMarks builds the adapter and wires BookmarkItemListener to it.
 * A plain click goes to the DualItemCallback from setListener, while a range click comes back into
 * showMoreMenu, which hands a positioned popup to the IWindowControl. The popup's listener later
 * calls deleteBookMark3, which updates the database, the adapter list, the sync queue and the
 * count. setBookMarks must run before any method that touches adapter, because adapter is only
 * created there.
 */
package com.torbedor.iReader.ui.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.reader.list.DualItemCallback;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.adapter.NoteListAdapter;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.window.IWindowControl;
import com.torbedor.iReader.ui.window.WindowListSite;
import com.torbedor.read.iReader.plugin.R;
import note.sync.BookIdeaKeys;
import note.sync.BookMarkSyncManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BookmarkListView extends LinearLayout
{
    private RenderConfig  renderConfig;
    private RecyclerView recyclerView;
    private TextView  countText;
    /**
     * Package-visible so BookmarkItemListener can pass it to the click callback; null until
     * setBookMarks runs.
     */
    NoteListAdapter<BookMark> adapter;
    private AlertDialog dialog;
    private int flag = 0;
    ListDialogHelper dialogHelper;
    DualItemCallback listener;
    /**
     * Without it, showMoreMenu builds the popup but never shows it.
     */
    IWindowControl windowControl;
    private int mode;
    /**
     * Only used to build the sync key in reportBookMark; when null, that report does nothing.
     */
    private BookManager book;

    public BookmarkListView(Context context, RenderConfig config, int mode)
    {
        super(context);

        renderConfig = config;
        this.mode = mode;

        init(context);
    }

    private void init(Context context)
    {
        this.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflate = LayoutInflater.from(context);
        inflate.inflate(R.layout.layout_read_bookmark, this);
        recyclerView = (RecyclerView) findViewById(R.id.list_id);
        countText = (TextView) findViewById(R.id.bookmark_tv);
    }

    public void setBookMarks(final List<BookMark> marks)
    {
        // The adapter receives the list returned by BookMark.addBookMarkTitle, not the caller's
        // list.
        List<BookMark> items = BookMark.addBookMarkTitle(marks);
        renderConfig.getFontColor();

        // A new adapter and item listener are created on every call and replace any earlier ones.
        adapter = new NoteListAdapter<BookMark>(getContext(), null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemListener(new BookmarkItemListener(this));

        // load data
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        updateCountText();
        updateEmptyView();
    }

    private void updateEmptyView()
    {
        TextView tips = (TextView) findViewById(R.id.list_null_show_content_id);
        ImageView img = (ImageView) findViewById(R.id.list_null_show_img_id);

        // Empty state: the list is swapped for the list_scrooll view, and its image follows the
        // reader's night mode.
        if (adapter.getItemCount() == 0)
        {
            findViewById(R.id.list_id).setVisibility(View.GONE);
            findViewById(R.id.list_scrooll).setVisibility(View.VISIBLE);
            if (ConfigMgr.getInstance().getGeneralConfig().isReadNightMode())
                img.setImageResource(R.drawable.empty_user_related_night);
            else
                img.setImageResource(R.drawable.empty_user_related);
            tips.setText(R.string.tips_empty_bookmark);
        }
        else
        {
            findViewById(R.id.list_id).setVisibility(View.VISIBLE);
            findViewById(R.id.list_scrooll).setVisibility(View.GONE);
        }

        adapter.notifyDataSetChanged();
    }

    public void setListener(DualItemCallback callback)
    {
        listener = callback;
    }

    public void showMenu(Activity context, Object tag)
    {
        Map<Integer, String> menus = new ArrayMap<>();
        menus.put(1, APP.getString(R.string.mark_delete));
        menus.put(2, APP.getString(R.string.mark_clear));

        dialogHelper = new ListDialogHelper(context, menus);
        // Choices in the dialog go to DialogItemClickListener, which gets this view; map keys 1
        // and 2 identify the delete and clear entries.
        DialogItemClickListener dialogInterface = new DialogItemClickListener(this);

        dialog = dialogHelper.buildDialogSys(context, dialogInterface);
        dialog.show();
    }

    final void showMoreMenu(BookMark item, int pos, int x, int top)
    {
        WindowListSite site = new WindowListSite(APP.getAppContext());
        // The popup is placed from the touch point. Its top is lifted by the menu head height, so
        // a top of 500 with a 48px head gives a top margin of 452. x is used as the right margin.
        top = top - getResources().getDimensionPixelSize(R.dimen.window_menu_head_height);

        site .setWidth( ViewGroup.LayoutParams.WRAP_CONTENT);
        site .setTopMargin(top);
        site .setRightMargin(x);
        site .setItemHeight(Util.dipToPixel(36));
        site .setTextSize(12);

        site .setItems(  IMenu.initBookMarkMoreMenu());
        site .setNightBgColor(ContextCompat.getColor(getContext(), R.color.nightPopBg));
        site .setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        site .setBackgroundBody(R.drawable.shape_dark_round_bg);
        site .setListenerSite(new MenuSiteListener(this, site, item, pos));

        if (windowControl != null)
            windowControl.show(900000001, site);
    }

    public void setWindowControl(IWindowControl control)
    {
        windowControl = control;
    }

    public void setBook(BookManager book)
    {
        this.book = book;
    }


    /**
     * Deletes one bookmark in a fixed order. The sync report runs first, while item is still at
     * hand. Then the database row is removed by mID and the adapter list entry by pos. Only after
     * the list has changed are the empty view, the broadcast messages and the count refreshed, so
     * they read the new list.
     */
    void deleteBookMark3(BookMark item, int pos)
    {
        reportBookMark(item);

        DBAdapter.getInstance().deleteBookMark(item.mID);
        BookMark.remove(adapter.getItems(), pos);
        adapter.notifyDataSetChanged();

        updateEmptyView();

        APP.sendEmptyMessage(309);
        APP.sendEmptyMessage(300);
        updateCountText();
        APP.showToast(R.string.tips_delete_bookmark_done);
    }

    private void reportBookMark(BookMark item)
    {
        // Without a book, or with a blank book key, there is nothing to sync, so the deletion
        // stays local.
        if (book == null)
            return;

        String name = BookIdeaKeys.buildBookKey(book.getFilePath());

        if (StringUtil.isBlank(name))
            return ;

        // The mark key combines the book key with the bookmark's position, and sync receives it in
        // a one-element list.
        String key = BookIdeaKeys.buildMarkKey(name, item.mPositon);
        ArrayList<String> l = new ArrayList<String>();
        l.add(key);
        BookMarkSyncManager.getInstance().sync(1, name, l);
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    private void updateCountText()
    {
        String info = getResources().getString(R.string.format_bookmark_count);
        // The count comes from BookMark.getItemCount over the adapter list rather than from
        // adapter.getItemCount, and it fills the format string's placeholder.
        int count = BookMark.getItemCount(adapter.getItems());
        countText.setText(String.format(info, count));
    }
}
