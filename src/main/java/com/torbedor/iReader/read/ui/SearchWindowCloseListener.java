/*
 * When the search window closes, stops the searcher and hides the soft input, printing and
 * swallowing any exception. The navigation bar is closed after every close event, whichever window
 * it was.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowReadSearch;

class SearchWindowCloseListener implements ListenerWindowStatus {
    @Override
    public void onOpened(int win) {
    }

    @Override
    public void onClosed(int win) {
        if (win == searchWindow.getId()) {
            // The try keeps a failure in exit or hideInput from skipping the navigation-bar call
            // below.
            try {
                if (fragment.mSearcher != null) {
                    fragment.mSearcher.exit();
                }

                searchWindow.hideInput();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        SystemBarUtil.closeNavigationBar(fragment.getActivity());
    }

    SearchWindowCloseListener(BookBrowserFragment fragment, WindowReadSearch searchWindow) {
        this.fragment = fragment;
        this.searchWindow = searchWindow;
    }

    final BookBrowserFragment fragment;
    final WindowReadSearch searchWindow;
}
