/*
 * Routes taps on the reading menu bar, keyed by menuId, to fragment actions: closing the menu, the
 * search window, onPageFlipped, adding or removing bookmarks, the shelf flag, the more-menu, audio
 * playback, the presenter's list and banner, and bookstore search. Most branches also log a click
 * through CollectionEventLogger with the book id text. Bookmark edits go to mBook first.
 * highLighter's list is then brought in line when it exists, and the page is redrawn when the
 * effect mode needs it.
 */
package com.torbedor.iReader.read.ui;

import app.reader.helper.AudioPlaybackController;
import com.torbedor.iReader.Platform.Collection.CollectionEventLogger;
import com.torbedor.iReader.Platform.Collection.EventReporter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.ui.presenter.OrderPresenter;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.read.iReader.plugin.R;

import java.util.ArrayList;
import java.util.List;

class BookMenuBarListener implements ListenerMenuBar
{
    final BookBrowserFragment fragment;

    BookMenuBarListener(BookBrowserFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onMenuBar(int windowId, int menuId, int x, int measured)
    {
        switch (menuId)
        {
        case 1:
            // Dismisses the window now and posts MenuCloseTask to run 100 ms later, after the
            // dismiss.
            fragment.mControl.dissmiss(windowId);
            fragment.getHandler().postDelayed(new MenuCloseTask(this), 100);
            break;
        case 2:
            // When the reading config keeps system bars off, they are hidden again before search
            // opens, since ShowMenuBarTask turns them on while the menu shows.
            if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar)
            {
                SystemBarUtil.setSystemBarEnabled(fragment.tintManager, false);
                fragment.hostActivity.hideSystemStatusBar();
            }
            SystemBarUtil.closeNavigationBar(fragment.getActivity());
            fragment.createSearchWindow(false);
            CollectionEventLogger.logClick(fragment, fragment.getBookIdText(), "a_search_fulltext", "\u5168\u6587\u641c\u7d22");
            break;
        case 6:
            fragment.onPageFlipped(windowId);
            CollectionEventLogger.logClick(fragment, fragment.getBookIdText(), "a_buy", "\u8d2d\u4e70");
            break;
        case 3:
            // On a fee page no bookmark is added, and the early return also skips closing the
            // navigation bar.
            if (fragment.layoutCore.isHtmlFeePageCur()) {
                APP.showToast(R.string.book_pre_read_book_mark);
                return;
            }
            TaskMgr.getInstance().addFeatureTask(7);
            // The check and the add take the same null, 0, 0 arguments, so an existing mark makes
            // a second add show the fail toast.
            if (fragment.mBook.hasBookmark(null, 0, 0))
            {
                APP.showToast(fragment.getResources().getString(R.string.toast_read_add_mark_fail));
            }
            else if (fragment.mBook.addBookmark(null, 0, 0))
            {
                // highLighter is reset from the book's list so it includes the new mark.
                if (fragment.highLighter != null)
                    fragment.highLighter.setBookMarks(fragment.mBook.getBookmarkList());

                // Redraws unless effect mode is 3 in single-page layout. For example, mode 3 with
                // two pages still refreshes, and mode 2 always does.
                if (fragment.layoutCore.getcurrentEffectMode() != 3
                        || fragment.layoutCore.isTwoPage())
                {
                    fragment.layoutCore.onRefreshPage(false);
                }
                APP.showToast(fragment.getResources().getString(R.string.toast_read_add_mark_success));
                CollectionEventLogger.logClick(fragment, fragment.getBookIdText(), "a_bookmark", "\u52a0\u5165\u4e66\u7b7e");
            }
            else
            {
                APP.showToast(fragment.getResources().getString(R.string.toast_read_add_mark_fail));
            }
            SystemBarUtil.closeNavigationBar(fragment.getActivity());
            break;
        case 16:
            // Removes every bookmark on the current page. Without highLighter the list is read
            // from the book.
            TaskMgr.getInstance().addFeatureTask(7);
            // Matches are collected first and removed after the loop. When highLighter exists, the
            // loop iterates its own list, and removing from it mid-loop would throw
            // ConcurrentModificationException.
            ArrayList<BookMark> del_list = new ArrayList<BookMark>();
            List<BookMark> bookMarks = fragment.highLighter != null
                    ? fragment.highLighter.getBookMarks() : fragment.mBook.getBookmarkList();
            for (BookMark bm : bookMarks)
            {
                if (fragment.layoutCore.isPositionInCurPage(bm.mPositon))
                    del_list.add(bm);
            }
            if (del_list.size() > 0)
            {
                // On success the same marks leave highLighter's list. On failure highLighter is
                // reset from the book's list, so it matches what the book still holds.
                if (fragment.mBook.deleteBookmarks(del_list))
                {
                    if (fragment.highLighter != null)
                        fragment.highLighter.getBookMarks().removeAll(del_list);
                    fragment.postCouponFreeTimeMsgToNative(del_list);
                }
                else if (fragment.highLighter != null)
                {
                    fragment.highLighter.setBookMarks(fragment.mBook.getBookmarkList());
                }
                if (fragment.layoutCore.getcurrentEffectMode() != 3
                        || fragment.layoutCore.isTwoPage())
                {
                    fragment.layoutCore.onRefreshPage(false);
                }
            }
            APP.showToast(fragment.getResources().getString(R.string.toast_read_delete_mark_success));
            SystemBarUtil.closeNavigationBar(fragment.getActivity());
            break;
        case 12:
            break;
        case 18:
            // ShowMenuBarTask reads this flag to keep the add-to-shelf button hidden.
            fragment.addShelfChecked = true;
            APP.showToast(APP.getString(R.string.toast_add_bookshelf_success));
            EventReporter.report(fragment.getEventPageUrl(), fragment.getBookIdText(), "a_add_bookshelf", "\u52a0\u5165\u4e66\u67b6");
            break;
        case 4:
            ReadMoreMenuHelper menuHelper = new ReadMoreMenuHelper(fragment.mBook);
            // Passed to the more menu. It is true only for a non-null, non-fixed-layout book whose
            // item has mBookOverStatus 0 and a non-zero mBookID.
            boolean noteFile = false;
            if(fragment.mBook != null && !fragment.mBook.isFixedLayout()
                    && fragment.mBook.getBookItem().mBookOverStatus == 0
                    && fragment.mBook.getBookItem().mBookID != 0 ){
                noteFile = true;
            }
            // Without highLighter the page is treated as having no bookmark.
            menuHelper.showMoreMenu(fragment.getActivity(), fragment.mControl, this, noteFile, false, true, true, measured, -2, fragment.highLighter != null && fragment.highLighter.currPageIsHasBookMark(), true);
            CollectionEventLogger.logClick(fragment, fragment.getBookIdText(), "a_more", "\u66f4\u591a");
            break;
        case 32:
            // Playback starts by getBookId2 here and is paused by menuId 33, which logs nothing.
            AudioPlaybackController.startPlayback(fragment.getBookId2());
            CollectionEventLogger.logClick(fragment, fragment.getBookIdText(), "a_play_music", "\u64ad\u653e\u97f3\u4e50");
            break;
        case 33:
            AudioPlaybackController.pause();
            break;
            case 24:
                // Needs mPresenter. Without it nothing opens and no click is logged.
                if (fragment.mPresenter != null)
                {
                    fragment.mPresenter.openFeelingLists(fragment.mBook);
                    CollectionEventLogger.logClick(fragment, fragment.getBookIdText(), "a_feeling", "\u968f\u611f");
                }
                break;
            case 25:
                PluginRely.jumpToSearchResult("");
                CollectionEventLogger.logClick(fragment, fragment.getBookIdText(), "a_search_bookstore", "\u4e66\u57ce\u641c\u7d22");
                break;
            case 34:
            {
                if (fragment.mPresenter != null)
                {
                    // Opens the presenter's order banner URL from the presenter view's activity.
                    PluginRely.startActivityOrFragment(fragment.mPresenter.getView().getActivity(), fragment.mPresenter.mOrderInfo.banner.url, null);
                }
            }
                break;
        }
    }
}
