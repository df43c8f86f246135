/*
 * Finishes a downward pull. If the release offset passed BOOKMARK_THRESHOLD_DP, it adds a bookmark
 * when no existing mark falls on the current page, or otherwise deletes every mark on that page,
 * keeping the highlighter's list in line with the book. In every case it then clears the animating
 * flag, redraws, and schedules HideSloganAfterToggleTask 100 ms later.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.Platform.Collection.CollectionEventLogger;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.task.TaskMgr;

import java.util.ArrayList;

class ToggleBookMarkTask implements Runnable {
    final BookMarkAnimEndListener listener;

    ToggleBookMarkTask(BookMarkAnimEndListener bookMarkAnimEndListener) {
        listener = bookMarkAnimEndListener;
    }

    @Override
    public void run() {
        if (listener.owner.book != null && listener.owner.core != null && listener.owner.highLighter != null) {
            if (listener.offset > 0 && listener.offset > BookMarkPullHelper.BOOKMARK_THRESHOLD_DP) {
                BookMark bookMark = null;
                // This loop only tests whether the page has a mark; when several marks sit on the
                // page, the last one found is kept.
                for (BookMark b : listener.owner.highLighter.getBookMarks()) {
                    if (listener.owner.core.isPositionInCurPage(b.mPositon)) {
                        bookMark = b;
                    }
                }
                if (bookMark == null) {
                    TaskMgr.getInstance().addFeatureTask(7);
                    listener.owner.book.addBookMark(null, 0, 0);
                    // The highlighter's list is reloaded from the book so that the new mark is
                    // drawn.
                    listener.owner.highLighter.setBookMarks(listener.owner.book.getBookMarks());

                    CollectionEventLogger.logEvent("a_bookmark", "加入书签");
                    if (listener.owner.fragment != null) {
                        CollectionEventLogger.logFragmentEvent(listener.owner.fragment, listener.owner.fragment.getBookIdText(), "a_bookmark", "加入书签");
                    }
                } else {
                    // Collects every mark on the page, so one pull removes all of them.
                    ArrayList<BookMark> bookMarks = new ArrayList<BookMark>();
                    for (BookMark b : listener.owner.highLighter.getBookMarks()) {
                        if (listener.owner.core.isPositionInCurPage(b.mPositon)) {
                            bookMarks.add(b);
                        }
                    }
                    if (bookMarks.size() > 0) {
                        // On success, the marks are removed from the highlighter's list in place
                        // and reported for sync. On failure, the list is reloaded from the book so
                        // the display matches what was stored.
                        if (listener.owner.book.deleteBookMarks(bookMarks)) {
                            listener.owner.highLighter.getBookMarks().removeAll(bookMarks);
                            listener.owner.syncBookMarks(bookMarks);
                        } else {
                            listener.owner.highLighter.setBookMarks(listener.owner.book.getBookMarks());
                        }
                    }
                }
            }
        }
        if (listener.owner.highLighter.getBookMarkAniming()) {
            listener.owner.highLighter.setBookMarkAniming(false);
        }
        listener.owner.core.onRefreshPage(false);
        listener.owner.activity.mHandler.postDelayed(new HideSloganAfterToggleTask(this), 100);
    }
}
