/*
 * Maps web view events in the online dictionary screen to page state. Event 0 shows the error
 * page, 3 and 5 hide the progress dialog, 6 hides the error page and 7 reports load progress. At
 * full progress it also swaps the back and forward toolbar icons to match the web view's history.
 */
package com.torbedor.iReader.online.ui;

import android.view.MenuItem;

import com.torbedor.read.iReader.plugin.R;

class DictWebViewListener implements OnWebViewEventListener {

    final ActivityDictOnline activity;

    DictWebViewListener(ActivityDictOnline activity) {
        this.activity = activity;
    }

    /**
     * 处理各种 WebView 事件
     */
    @Override
    public void onWebViewEvent(CustomWebView webView, int event, Object response) {
        switch (event) {
            case 0:
                activity.showErrorPage();
                break;
            case 3:
            case 5:
                activity.hideProgressDialog();
                break;
            case 6:
                activity.hideErrorPage();
                break;
            // 加载进度
            case 7:
                // For this event the response must be a boxed Integer, or the cast throws.
                int progress = (Integer) response;
                if (progress >= 100) {
                    activity.hideProgressDialog();
                    MenuItem item1 = activity.getToolbar().getMenu().findItem(R.id.menu_dict_baidu_goback2_id);
                    MenuItem item2 = activity.getToolbar().getMenu().findItem(R.id.menu_dict_goforward2_id);
                    // Either menu item may be missing from the current toolbar menu, so an icon is
                    // set only when its item is found. The icons ending in 1 mark that navigation
                    // is possible, and those ending in 2 mark that it is not.
                    if (item1 != null) {
                        if (activity.webView.canGoBack()) {
                            item1.setIcon(R.drawable.dict_baidu_goback1);
                        } else {
                            item1.setIcon(R.drawable.dict_baidu_goback2);
                        }
                    }
                    if (item2 != null) {
                        if (activity.webView.canGoForward()) {
                            item2.setIcon(R.drawable.dict_baidu_goforward1);
                        } else {
                            item2.setIcon(R.drawable.dict_baidu_goforward2);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
