/*
 * Reacts to state changes of the fragment's bookCityWindow. Status 1 shows the window. Statuses 2
 * and 3 switch its background between a half-transparent and a transparent color. Status 4 removes
 * it through ReadPageRunnable. Other status values, and a null window, are ignored.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.read.iReader.plugin.R;
import com.torbedor.iReader.ui.view.bookCityWindow.CityWindowStateCallback;

class BookCityStateListener implements CityWindowStateCallback {
    @Override
    public void onStateChange(int status) {
        if (fragment.bookCityWindow == null) {
            return;
        }
        switch (status) {
            case 1:
                fragment.bookCityWindow.setVisibility(View.VISIBLE);
                fragment.bookCityWindow.setShow(true);
                break;
            case 2: {
                // The background changes only while isShow() reports true, as status 1 sets it, so
                // a window that is not shown keeps its background.
                if (fragment.bookCityWindow.isShow()) {
                    fragment.bookCityWindow.setBackgroundColor(APP.getResources().getColor(R.color.search_harf_transparent_bg));
                }
            }
            break;
            case 3: {
                if (null != fragment.bookCityWindow && fragment.bookCityWindow.isShow()) {
                    fragment.bookCityWindow.setBackgroundColor(APP.getResources().getColor(R.color.transparent));
                }
            }
            break;
            case 4:
                // Removal is posted to the application handler, so it runs after this callback
                // returns rather than inside it. ReadPageRunnable reaches the fragment through
                // this listener.
                IreaderApplication.getInstance().getHandler().post(new ReadPageRunnable(this));
                break;
        }
    }

    BookCityStateListener(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    final BookBrowserFragment fragment;
}
