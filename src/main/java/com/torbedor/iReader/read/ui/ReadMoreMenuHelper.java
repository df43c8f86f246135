/*
 * Builds and shows the reader's drop-down "more" menu. showMoreMenu sizes and positions a
 * WindowListSite, fills it with items chosen from the audio playback state and isdan, and shows it
 * through the supplied IWindowControl. Picks go to a ReadMoreMenuListener, which calls back into
 * the ListenerMenuBar stored here. show and showWithBitmap are shorter entry points that pass
 * isTxt as false.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;

import app.reader.helper.AudioPlaybackController;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.window.IWindowControl;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.WindowListSite;
import com.torbedor.read.iReader.plugin.R;

/**
 * 电子书阅读：更多菜单
 */
public class ReadMoreMenuHelper {
    private Activity activity;
    private BookManager book;
    private BookItem bookItem;
    /**
     * Replaced on each showMoreMenu call; ReadMoreMenuListener reads it through its owner when an
     * item is picked.
     */
    ListenerMenuBar menuBar;

    private Bitmap bitmap;

    /**
     * A null book leaves bookItem null.
     */
    public ReadMoreMenuHelper(BookManager book) {
        this.book = book;
        if (book != null) {
            this.bookItem = book.getBookItem();
        }
    }

    public ReadMoreMenuHelper(BookItem bookItem) {
        this.bookItem = bookItem;
    }

    public ReadMoreMenuHelper(int bookId) {
        // The item is looked up in the database when the helper is constructed, not when the menu
        // is shown.
        this.bookItem = DBAdapter.getInstance().queryBookID(bookId);
    }
    public void show(Activity activity, IWindowControl windowControl, ListenerMenuBar listener, boolean isFullChapterPrice, boolean isHiddenFullChapterPrice, boolean isLib, boolean isAudioBook, int paddingTop, int windowWidth, boolean isdan) {
        showMoreMenu(activity, windowControl, listener, isFullChapterPrice, isHiddenFullChapterPrice, isLib, isAudioBook, paddingTop, windowWidth, isdan, false);
    }

    public void showWithBitmap(Activity activity, IWindowControl windowControl, ListenerMenuBar listener, boolean isFullChapterPrice, boolean isHiddenFullChapterPrice, boolean isLib, boolean isAudioBook, int paddingTop, int windowWidth, Bitmap bitmap, boolean isdan) {
        show(activity, windowControl, listener, isFullChapterPrice, isHiddenFullChapterPrice, isLib, isAudioBook, paddingTop, windowWidth, isdan);
        // The bitmap is stored only after the menu has been built and shown.
        this.bitmap = bitmap;
    }

    public void showMoreMenu(Activity activity, IWindowControl windowControl, ListenerMenuBar listener, boolean isFullChapterPrice, boolean isHiddenFullChapterPrice, boolean isLib, boolean isAudioBook, int paddingTop, int windowWidth, boolean isdan, boolean isTxt) {
        menuBar = listener;
        this.activity = activity;
        WindowListSite windowListSite = new WindowListSite(APP.getAppContext());
        windowListSite.setWidth(windowWidth);
        windowListSite.setIsTXT(isTxt);
        // The top margin is paddingTop minus 10dp plus 4dp. For example, if dipToPixel returns 30
        // and 12, a paddingTop of 100 gives 100 - 30 + 12 = 82.
        windowListSite.setTopMargin((paddingTop - Util.dipToPixel(10)) +  Util.dipToPixel(4));
        windowListSite.setRightMargin(Util.dipToPixel(activity, 10));
        windowListSite.setItemHeight(Util.dipToPixel(44));
        windowListSite.setBackgroundBody(R.drawable.read_more_list_bg);
        windowListSite.setItems(IMenu.initReadHeadMoreMenu(AudioPlaybackController.isReadingPlaying(), isdan));
        // The night icon color is applied only when isdan is false.
        if (!isdan) {
            windowListSite.setNightIconColor(ContextCompat.getColor(activity, R.color.nightReadIcon));
        }
        windowListSite.setListenerSite(new ReadMoreMenuListener(this, windowControl, windowListSite));
        // This window id must match the one ReadMoreMenuListener dismisses when an item is picked.
        windowControl.show(900000001, windowListSite);
    }
}
