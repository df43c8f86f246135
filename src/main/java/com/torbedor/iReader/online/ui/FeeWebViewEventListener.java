/*
 * Handles web view events on the fee screen. Event 4 carries the page title, which goes into the
 * title view, and the back button is shown only when the web view can go back. Events 0 and 6 are
 * forwarded to the activity's own listener, and all other events are ignored.
 */
package com.torbedor.iReader.online.ui;

import android.view.View;

class FeeWebViewEventListener implements OnWebViewEventListener {

    final ActivityFee activity;

    FeeWebViewEventListener(ActivityFee activity) {
        this.activity = activity;
    }

    @Override
    public void onWebViewEvent(CustomWebView webView, int event, Object response) {
        switch (event) {
            case 4:
                String newTitle = (String) response;
                activity.orderTitleView.setText(newTitle);
                if (activity.webView != null && activity.webView.canGoBack()) {
                    activity.backButton.setVisibility(View.VISIBLE);
                } else {
                    activity.backButton.setVisibility(View.GONE);
                }
                break;

            case 0:
                // Forwarding is skipped when the activity has no listener set.
                if (activity.webEventListener != null) {
                    activity.webEventListener.onWebViewEvent(webView, event, response);
                }
                break;
            case 6:
                if (activity.webEventListener != null) {
                    activity.webEventListener.onWebViewEvent(webView, event, response);
                }
                break;
        }
    }
}
