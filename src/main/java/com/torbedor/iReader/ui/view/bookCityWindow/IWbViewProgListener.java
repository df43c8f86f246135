package com.torbedor.iReader.ui.view.bookCityWindow;

/**
 * Reports WindowWebView events as one of four codes (progress, title, page finish, page error)
 * with an untyped argument.
 */
public interface IWbViewProgListener {
    final int EVENT_ON_PROGRESS_CHANGED = 1;
    final int EVENT_ON_RECEIVED_TITLE = 2;
    final int EVENT_ON_PAGE_FINISH = 3;
    final int EVENT_ON_PAGE_ERROR = 4;

    public void onProgChange(WindowWebView wv, int event, Object arg);
}
