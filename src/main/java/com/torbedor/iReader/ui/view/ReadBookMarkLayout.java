/*
 * Shows the reader's bookmarks in a RecyclerView, with a heading that shows the count and a
 * placeholder shown when the list is empty. Each notifyDataChanged call builds a new adapter from
 * the marks plus the title rows that BookMark.addBookMarkTitle inserts. Plain taps are passed to
 * the DualItemCallback, and range taps open a popup menu through the IWindowControl. Choosing
 * delete in that popup runs doDelete, which removes the mark from the cloud, the database and the
 * adapter list, then refreshes the placeholder and the count. setControl and setBook must be
 * called first, or the popup and the cloud removal are skipped, and notifyDataChanged must run
 * before any delete because mAdapterMarks is null until then.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.cloud3.CloudManager;
import com.torbedor.iReader.cloud3.CloudUtil;
import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.adapter.ViewHolderAdapter;
import com.torbedor.iReader.ui.extension.pop.item.MenuItem;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.window.IWindowControl;
import com.torbedor.iReader.ui.window.ListenerSite;
import com.torbedor.iReader.ui.window.WindowListSite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.reader.list.DualItemCallback;
import app.reader.listener.RangeItemClickListener;

/**
 * 阅读器中章节列表中书签
 */

public class ReadBookMarkLayout extends LinearLayout {
    private RecyclerView mRecyclerView;
    private int mScrollState = RecyclerView.SCROLL_STATE_IDLE;
    private TextView mBookMarkTv;
    private ViewHolderAdapter<BookMark> mAdapterMarks;

    private int mWindowRightMargin;
    private IWindowControl mControl;
    private BookManager mBook;
    private AlertDialog mDialogContextMenu;
    private ListDialogHelper mListDialogHelper;
    private DualItemCallback mListenerItemClick;
    private RenderConfig mRenderConfig;

    /**
     * Stores the render config and window margin before inflating, so they are set before any data
     * arrives.
     */
    public ReadBookMarkLayout(Context context, RenderConfig renderConfig, int windowRightMargin) {
        super(context);
        this.mRenderConfig = renderConfig;
        this.mWindowRightMargin = windowRightMargin;
        init(context);
    }

    /**
     * Inflates layout_read_bookmark into this view, so list_id and bookmark_tv must exist in that
     * layout or later calls fail.
     */
    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_read_bookmark, this);
        mRecyclerView = (RecyclerView) findViewById(R.id.list_id);
        mBookMarkTv = (TextView) findViewById(R.id.bookmark_tv);
    }

    /**
     * Replaces the adapter and layout manager on every call instead of updating the old adapter,
     * so the listeners are bound again to the new adapter each time.
     */
    public void notifyDataChanged(List<BookMark> bookMarks) {
        List<BookMark> list = BookMark.addBookMarkTitle(bookMarks);
        mRenderConfig.getFontColor();
        mAdapterMarks = new ViewHolderAdapter<BookMark>(getContext(), null);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(mAdapterMarks);
        // onItemClick does nothing unless setListenerItemClick was called; onItemRangeClick passes
        // the tap's width and height to showMore as popup coordinates.
        mAdapterMarks.setOnItemClickListener(new RangeItemClickListener<BookMark>() {
            @Override
            public void onItemClick(BookMark data, int pos, int id) {
                if (mListenerItemClick != null) {
                    mListenerItemClick.onFirstAction(data, mAdapterMarks, pos);
                }
            }

            @Override
            public void onItemRangeClick(BookMark data, int pos, int width, int height) {
                showMore(data, pos, width, height);
            }
        });
        mAdapterMarks.setData(list);
        mAdapterMarks.notifyDataSetChanged();
        updateCount();
        initDataNull();
    }

    /**
     * Chooses between the list and the list_scrooll placeholder from the adapter's row count,
     * which includes any title rows. It runs after loading and after each delete, so removing the
     * last row shows the placeholder.
     */
    private void initDataNull() {
        TextView tView = (TextView) findViewById(R.id.list_null_show_content_id);
        ImageView iView = (ImageView) findViewById(R.id.list_null_show_img_id);
        if (mAdapterMarks.getItemCount() == 0) {
            findViewById(R.id.list_id).setVisibility(View.GONE);
            findViewById(R.id.list_scrooll).setVisibility(View.VISIBLE);
            if (ConfigMgr.getInstance().getGeneralConfig().isReadNightMode()) {
                iView.setImageResource(R.drawable.empty_user_related_night);
            } else {
                iView.setImageResource(R.drawable.empty_user_related);
            }
            tView.setText(R.string.tips_empty_bookmark);
        } else {
            findViewById(R.id.list_id).setVisibility(View.VISIBLE);
            findViewById(R.id.list_scrooll).setVisibility(View.GONE);
        }
        mAdapterMarks.notifyDataSetChanged();
    }


    public void setListenerItemClick(DualItemCallback listenerItemClick) {
        this.mListenerItemClick = listenerItemClick;
    }

    /**
     * Each call builds a new dialog with entries keyed 1 and 2. A tap only passes its position to
     * updateView; this method removes no marks itself.
     */
    public void openListMarkContextMenu(Activity parent, Object obj) {
        Map<Integer, String> data = new ArrayMap<>();
        data.put(1, APP.getString(R.string.mark_delete));
        data.put(2, APP.getString(R.string.mark_clear));

        mListDialogHelper = new ListDialogHelper(parent, data);
        OnZYItemClickListener listener = new OnZYItemClickListener() {
            @Override
            public void onItemClick(ZYDialog zyDialog, AdapterView<?> adapterView, View view,
                                    int position, long id) {
                mListDialogHelper.updateView(position);
            }
        };

        mDialogContextMenu = mListDialogHelper.buildDialogSys(parent, listener);
        mDialogContextMenu.show();
    }

    /**
     * Places the popup from the tap: top margin = height minus the menu head height, right margin
     * = width. For example, height 500 with a 48px head gives a top margin of 452.
     */
    private void showMore(final BookMark mark, final int postion, int width, int height) {
        final WindowListSite win = new WindowListSite(APP.getAppContext());

        int top = height - getResources().getDimensionPixelSize(R.dimen.window_menu_head_height);
        int left = width;

        win.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        win.setTopMargin(top);
        win.setRightMargin(left);
        win.setItemHeight(Util.dipToPixel(36));
        win.setTextSize(12.0f);
        win.setItems(IMenu.initBookMarkMoreMenu());
        win.setNightBgColor(ContextCompat.getColor(getContext(), R.color.nightPopBg));
        win.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        win.setBackgroundBody(R.drawable.shape_dark_round_bg);

        // Dismisses both control windows and closes this popup without animation before acting, so
        // the menu is gone before any delete runs.
        win.setListenerSite(new ListenerSite() {
            @Override
            public void onSite(MenuItem item) {
                if (mControl != null) {
                    mControl.dissmiss(900000001);
                    mControl.dissmiss(900000000);
                }
                win.closeWithoutAnimation();
                // 28: delete bookmark menu item
                if (item.mId == 28) {
                    doDelete(mark, postion);
                }
            }
        });
        // With no control set, the window is built but never shown.
        if (mControl != null) {
            mControl.show(900000001, win);
        }
    }

    public void setControl(IWindowControl control) {
        this.mControl = control;
    }

    public void setBook(BookManager book) {
        this.mBook = book;
    }

    /**
     * Removes the cloud copy first, using mark.mPositon, then the database row by mID, then the
     * adapter row at the given adapter position. Because the layout is then refreshed, the
     * placeholder and count match the shorter list.
     */
    private void doDelete(BookMark mark, int position) {
        tryDeleteCloudMarks(mark);
        DBAdapter.getInstance().deleteBookMark(mark.mID);
        BookMark.remove(mAdapterMarks.getData(), position);
        mAdapterMarks.notifyDataSetChanged();
        initDataNull();
        APP.sendEmptyMessage(309);
        APP.sendEmptyMessage(300);
        updateCount();
        APP.showToast(R.string.tips_delete_bookmark_done);
    }

    /**
     * Returns without a request when no book is set or the book has no cloud id. Otherwise it
     * sends a single-element list holding the key built from that id and the mark position.
     */
    private void tryDeleteCloudMarks(BookMark mark) {
        if (mBook == null) {
            return;
        }
        String id = CloudUtil.getFileUnique(mBook.getBookItem());
        if (STR.isEmpty(id)) {
            return;
        }
        String uni = CloudUtil.getMark_Uni(id, mark.mPositon);
        ArrayList<String> uniques = new ArrayList<String>();
        uniques.add(uni);
        CloudManager.getInstance().tryDeleteCloud(1, id, uniques);
    }

    public void setWindowRightMargin(int windowRightMargin) {
        this.mWindowRightMargin = windowRightMargin;
    }

    /**
     * The count comes from BookMark.getItemCount over the adapter data, not from the adapter's row
     * count, so any title rows do not inflate the number shown.
     */
    private void updateCount() {
        String countStr = getResources().getString(R.string.format_bookmark_count);
        int count = BookMark.getItemCount(mAdapterMarks.getData());
        mBookMarkTv.setText(String.format(countStr, count));
    }

}
