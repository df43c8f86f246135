package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.BookmarkListView;
import com.torbedor.read.iReader.plugin.R;

import java.util.ArrayList;
import java.util.List;

import app.reader.list.DualItemCallback;
import com.torbedor.iReader.core.serializedEpub.task.ChapPackDownloadTask;
import task.DownloadCallback;
import task.DownloadTask;
import app.readtime.ReadStatTracker;

/**
 * 目录书签面板
 * <p>
 * The catalog and the bookmarks of the open book, in two tabs, over the page. A chosen chapter or
 * bookmark goes to the item listener (onFirstAction with the ChapterItem or BookMark).
 */
public class WindowChapterMark extends AbsWindow {

    public static final int WINDOW_ID = 900000008;

    private final LayoutCore mCore;
    private final BookManager mBook;
    private final RenderConfig mRenderConfig;
    private final int mViewWidth;
    private final int mViewHeight;
    private DualItemCallback mItemListener;
    private String mTotalReadTime;
    private boolean mIsUserAssets;
    private ReadStatTracker mReadStatTracker;

    private ListView mList;
    /** The bookmark tab: the list with each bookmark's delete menu. */
    private BookmarkListView mMarkList;
    private WindowControl mControl;
    private TextView mChapterTab;
    private TextView mMarkTab;
    private List<Object> mItems = new ArrayList<>();

    public WindowChapterMark(Activity activity, LayoutCore core, BookManager book, RenderConfig renderConfig,
                             int viewWidth, int viewHeight) {
        super(activity);
        mCore = core;
        mBook = book;
        mRenderConfig = renderConfig;
        mViewWidth = viewWidth;
        mViewHeight = viewHeight;
    }

    public void setTotalReadTime(String totalReadTime) {
        mTotalReadTime = totalReadTime;
    }

    public void setIsUserAssets(boolean isUserAssets) {
        mIsUserAssets = isUserAssets;
    }

    public void setListenerItemClick(DualItemCallback listener) {
        mItemListener = listener;
    }

    public void setReadStatisticManager(ReadStatTracker tracker) {
        mReadStatTracker = tracker;
    }

    /** Shows this window in the reader's window control. */
    public void tryLoad(WindowControl control) {
        mControl = control;
        control.show(WINDOW_ID, this);
    }

    @Override
    public void build(int id) {
        super.build(id);
        // the reader keeps this window and shows it again: the panel of the last showing goes
        removeAllViews();
        mMarkList = null;
        int bg = mRenderConfig != null ? mRenderConfig.getBgColor() : Color.WHITE;
        int fg = mRenderConfig != null ? mRenderConfig.getFontColor() : Color.BLACK;

        LinearLayout panel = new LinearLayout(mContext);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(bg);
        // with the system bar hidden while reading, the status bar shows over the page's top while
        // a menu is up, as over the reading menu's header
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            panel.setPadding(0, IMenu.MENU_HEAD_HEI, 0, 0);
        }

        LinearLayout tabs = new LinearLayout(mContext);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        mChapterTab = addTab(tabs, mContext.getString(R.string.read_menu_catalog), fg, false);
        mMarkTab = addTab(tabs, mContext.getString(R.string.format_bookmark_count, bookMarkCount()), fg, true);
        panel.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(48)));

        if (!TextUtils.isEmpty(mTotalReadTime)) {
            TextView time = new TextView(mContext);
            time.setText(mTotalReadTime);
            time.setTextColor(fg);
            time.setGravity(Gravity.CENTER);
            panel.addView(time);
        }

        mList = new ListView(mContext);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
                if (mItemListener != null && position < mItems.size()) {
                    mItemListener.onFirstAction(mItems.get(position), null, position);
                }
            }
        });
        panel.addView(mList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        int width = mViewWidth > 0 ? mViewWidth * 4 / 5 : ViewGroup.LayoutParams.MATCH_PARENT;
        LayoutParams lp = new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(ALIGN_PARENT_LEFT);
        addRoot(panel, lp);
        showChapters();
    }

    private TextView addTab(LinearLayout tabs, String text, int color, final boolean marks) {
        TextView tab = new TextView(mContext);
        tab.setText(text);
        tab.setTextColor(color);
        tab.setGravity(Gravity.CENTER);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (marks) {
                    showBookMarks();
                } else {
                    showChapters();
                }
            }
        });
        tabs.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return tab;
    }

    /** Progress of a chapter pack download: once it ends, the catalog shown is read again. */
    public ChapPackDownloadTask.ChapPackDownloadProgressListener getChapPackDownloadListener() {
        return new ChapPackDownloadTask.ChapPackDownloadProgressListener() {
            @Override
            public void onEventProgress(ChapPackDownloadTask.ProgressInfo progressInfo, boolean isFinished) {
                if (isFinished) {
                    refreshChapters();
                }
            }
        };
    }

    /** The end of a chapter pack download task: a successful one refreshes the catalog shown. */
    public DownloadCallback getChapPackDownloadObserver() {
        return new DownloadCallback() {
            @Override
            public void onTaskFinish(DownloadTask task, boolean result, Object extra) {
                if (result) {
                    refreshChapters();
                }
            }
        };
    }

    /** Downloads report off the UI thread, so the list is rebuilt on it, and only on the catalog tab. */
    private void refreshChapters() {
        post(new Runnable() {
            @Override
            public void run() {
                if (mList != null && mChapterTab != null && mChapterTab.isSelected()) {
                    showChapters();
                }
            }
        });
    }

    private int bookMarkCount() {
        ArrayList<BookMark> marks = mBook == null ? null : mBook.getBookMarks();
        return marks == null ? 0 : marks.size();
    }

    /** The catalog, with the chapter read now selected. */
    void showChapters() {
        mItems.clear();
        List<String> names = new ArrayList<>();
        ArrayList<ChapterItem> chapters = mBook == null ? null : mBook.getCatalog(false);
        if (chapters != null) {
            for (ChapterItem chapter : chapters) {
                if (chapter != null) {
                    mItems.add(chapter);
                    names.add(chapter.getName());
                }
            }
        }
        mList.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, names));
        if (mCore != null && mCore.isBookOpened()) {
            int current = mCore.getChapIndexCur();
            for (int i = 0; i < mItems.size(); i++) {
                if (((ChapterItem) mItems.get(i)).getId() == current) {
                    mList.setSelection(i);
                    break;
                }
            }
        }
        mList.setVisibility(VISIBLE);
        if (mMarkList != null) {
            mMarkList.setVisibility(GONE);
        }
        mChapterTab.setSelected(true);
        mMarkTab.setSelected(false);
    }

    /** The bookmarks, grouped under their chapters; a bookmark's more button offers to delete it. */
    void showBookMarks() {
        if (mMarkList == null) {
            mMarkList = new BookmarkListView(mContext, mRenderConfig, 0);
            mMarkList.setListener(mItemListener);
            mMarkList.setBook(mBook);
            mMarkList.setWindowControl(mControl);
            ((ViewGroup) mList.getParent()).addView(mMarkList, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        mMarkList.setBookMarks(mBook == null ? null : mBook.getBookMarks());
        mList.setVisibility(GONE);
        mMarkList.setVisibility(VISIBLE);
        mChapterTab.setSelected(false);
        mMarkTab.setSelected(true);
    }
}
