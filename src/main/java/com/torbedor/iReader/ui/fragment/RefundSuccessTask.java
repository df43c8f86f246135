/*
 * Title-bar menu handler that takes the user from a web page back to the bookshelf activity.
 */
package com.torbedor.iReader.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.ui.view.widget.titlebar.Menu;

/**
 * 网页标题栏右侧"书架"按钮：回到书架
 */
class RefundSuccessTask implements Menu.OnMenuItemListener {
    final WebFragment fragment;

    RefundSuccessTask(WebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMenuItemClick(View v) {
        Activity activity = fragment.getActivity();
        // The fragment may already be detached when the tap arrives, and then nothing opens.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ActivityBookShelf.class);
        // CLEAR_TOP together with SINGLE_TOP reuses a bookshelf activity already in the task and
        // closes those above it, instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }
}
