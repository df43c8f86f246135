package com.torbedor.iReader.ui.window;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.listener.IChapterProgress;
import com.torbedor.iReader.ui.extension.view.listener.ISettingBright;
import com.torbedor.iReader.ui.extension.view.listener.ISettingFont;
import com.torbedor.iReader.ui.extension.view.listener.ISettingStyle;
import com.torbedor.iReader.ui.view.ReadFooterFontLayout;
import com.torbedor.iReader.ui.view.ReadFooterProgressLayout;
import com.torbedor.iReader.ui.view.ReadFooterSettingLayout;
import com.torbedor.read.iReader.plugin.R;

import readmessage.OrderInfo;

/**
 * 阅读菜单
 * <p>
 * The reading menu: a header (back, add to shelf, bookmark, search, more), and at the bottom the
 * progress slider, a panel for brightness and theme or for the font, and the entries of the
 * other reader windows (catalog, night, settings, font, auto scroll, read aloud).
 */
public class WindowReadMenuBar extends AbsWindow {

    /* Header items, as BookMenuBarListener knows them. */
    public static final int MENU_BACK = 1;
    public static final int MENU_SEARCH = 2;
    public static final int MENU_BOOKMARK = 3;
    public static final int MENU_MORE = 4;
    public static final int MENU_ADD_SHELF = 18;

    /** Progress slider state, kept from one menu to the next. */
    public int mMaxValue;
    public int mMinValue;
    public int mCurProgress;
    public boolean isImmersive;

    private final LayoutCore mCore;
    private final BookManager mBook;
    private final int mFontSize;
    private final int mPurchaseState;
    private final OrderInfo mOrderInfo;

    private ListenerMenuBar mHeaderListener;
    private IChapterProgress mChapterListener;
    private ISettingBright mBrightListener;
    private ISettingStyle mStyleListener;
    private ISettingFont mFontListener;
    private IWindowMenu mWindowMenu;
    private boolean mAddBkVisible;
    private int mBarPadding;

    private LinearLayout mHeader;
    private View mMoreView;
    private ReadFooterProgressLayout mProgressLayout;
    private LinearLayout mPanel;

    public WindowReadMenuBar(Activity activity, LayoutCore core, BookManager book, int fontSize, int purchaseState,
                             OrderInfo orderInfo) {
        super(activity);
        mCore = core;
        mBook = book;
        mFontSize = fontSize;
        mPurchaseState = purchaseState;
        mOrderInfo = orderInfo;
    }

    public void setProgress(int max, int min, int progress) {
        mMaxValue = max;
        mMinValue = min;
        mCurProgress = progress;
    }

    public void setBarPadding(int padding) {
        mBarPadding = padding;
    }

    public void setHeaderMenuListener(ListenerMenuBar listener) {
        mHeaderListener = listener;
    }

    public void setChapterListener(IChapterProgress listener) {
        mChapterListener = listener;
    }

    public void setBrightListener(ISettingBright listener) {
        mBrightListener = listener;
    }

    public void setSettingStyleListener(ISettingStyle listener) {
        mStyleListener = listener;
    }

    public void setFontLisener(ISettingFont listener) {
        mFontListener = listener;
    }

    public void setIWindowMenu(IWindowMenu windowMenu) {
        mWindowMenu = windowMenu;
    }

    public void setAddBkVisible(boolean visible) {
        mAddBkVisible = visible;
    }

    /** The "more" entry of the header, which the more menu is placed under. */
    public View getHeaderMoreView() {
        return mMoreView;
    }

    @Override
    public void build(int id) {
        super.build(id);
        int bg = ConfigMgr.getInstance().getGeneralConfig().isReadNightMode() ? Color.rgb(0x22, 0x22, 0x22)
                : Color.rgb(0xF7, 0xF7, 0xF7);
        int fg = ConfigMgr.getInstance().getGeneralConfig().isReadNightMode() ? Color.rgb(0x99, 0x99, 0x99)
                : Color.rgb(0x33, 0x33, 0x33);

        mHeader = new LinearLayout(mContext);
        mHeader.setOrientation(LinearLayout.HORIZONTAL);
        mHeader.setGravity(Gravity.CENTER_VERTICAL);
        mHeader.setBackgroundColor(bg);
        mHeader.setPadding(0, mBarPadding, 0, 0);
        addHeaderItem(mContext.getString(R.string.bookshelf_back), MENU_BACK, fg);
        View space = new View(mContext);
        mHeader.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        if (mAddBkVisible) {
            addHeaderItem(mContext.getString(R.string.read_menu_add_shelf), MENU_ADD_SHELF, fg);
        }
        addHeaderItem(mContext.getString(R.string.menu_more_read_mark), MENU_BOOKMARK, fg);
        addHeaderItem(mContext.getString(R.string.read_search), MENU_SEARCH, fg);
        mMoreView = addHeaderItem(mContext.getString(R.string.menu_more), MENU_MORE, fg);
        addTop(mHeader);

        LinearLayout bottom = new LinearLayout(mContext);
        bottom.setOrientation(LinearLayout.VERTICAL);
        bottom.setBackgroundColor(bg);
        mPanel = new LinearLayout(mContext);
        mPanel.setOrientation(LinearLayout.VERTICAL);
        bottom.addView(mPanel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mProgressLayout = new ReadFooterProgressLayout(mContext);
        mProgressLayout.setBook(mBook);
        if (mCore != null) {
            mProgressLayout.initWindowReadProgress(mCore, false, mMinValue, 1);
        }
        mProgressLayout.setChapterListener(mChapterListener);
        bottom.addView(mProgressLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout entries = new LinearLayout(mContext);
        entries.setOrientation(LinearLayout.HORIZONTAL);
        addEntry(entries, mContext.getString(R.string.read_menu_catalog), fg, new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                if (mWindowMenu != null) {
                    mWindowMenu.onShowChapterMark();
                }
            }
        });
        boolean night = ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian");
        addEntry(entries, mContext.getString(night ? R.string.read_menu_day : R.string.night1), fg, new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                if (mWindowMenu != null) {
                    mWindowMenu.onToggleNight();
                }
            }
        });
        addEntry(entries, mContext.getString(R.string.dialog_menu_setting), fg, new OnClickListener() {
            @Override
            public void onClick(View v) {
                showSettingPanel();
            }
        });
        addEntry(entries, mContext.getString(R.string.read_font), fg, new OnClickListener() {
            @Override
            public void onClick(View v) {
                showFontPanel();
            }
        });
        addEntry(entries, mContext.getString(R.string.read_menu_auto_scroll), fg, new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                if (mWindowMenu != null) {
                    mWindowMenu.onShowAutoScroll();
                }
            }
        });
        addEntry(entries, mContext.getString(R.string.read_menu_tts), fg, new OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
                if (mWindowMenu != null) {
                    mWindowMenu.onStartTts();
                }
            }
        });
        bottom.addView(entries, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Util.dipToPixel2(56)));
        addButtom(bottom);
        refreshChapUI();
    }

    private View addHeaderItem(String text, final int menuId, int color) {
        final TextView item = new TextView(mContext);
        item.setText(text);
        item.setTextColor(color);
        item.setGravity(Gravity.CENTER);
        int padding = Util.dipToPixel2(12);
        item.setPadding(padding, padding, padding, padding);
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mHeaderListener != null) {
                    mHeaderListener.onMenuBar(mId, menuId, v.getLeft(), mHeader.getMeasuredHeight());
                }
            }
        });
        mHeader.addView(item);
        return item;
    }

    private void addEntry(LinearLayout row, String text, int color, OnClickListener listener) {
        TextView entry = new TextView(mContext);
        entry.setText(text);
        entry.setTextColor(color);
        entry.setGravity(Gravity.CENTER);
        entry.setOnClickListener(listener);
        row.addView(entry, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    }

    /** Brightness, theme and text style. */
    private void showSettingPanel() {
        mPanel.removeAllViews();
        ReadFooterSettingLayout setting = new ReadFooterSettingLayout(mContext);
        setting.setBrightListener(mBrightListener);
        setting.setSettingStyleListener(mStyleListener);
        mPanel.addView(setting);
    }

    /** Font size and font. */
    private void showFontPanel() {
        mPanel.removeAllViews();
        ReadFooterFontLayout font = new ReadFooterFontLayout(mContext);
        font.setFontLisener(mFontListener);
        font.setFontSize(mFontSize);
        font.refreshCurFont();
        mPanel.addView(font);
    }

    /** Shows the chapter read now (after a page turn or a jump). */
    public void refreshChapUI() {
        if (mProgressLayout != null) {
            mProgressLayout.refreshChapUI();
        }
    }
}
