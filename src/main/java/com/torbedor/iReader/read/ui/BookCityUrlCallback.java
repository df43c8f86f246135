/*
 * Parses the JSON event from the book-city window and stores its "url" field as bookFilePath. It
 * sets autoScrollPending when a URL is present, and clears both canTurnPage and autoScrollPending
 * when the URL is missing or empty.
 */
package com.torbedor.iReader.read.ui;

import android.text.TextUtils;

import org.json.JSONObject;

import com.torbedor.iReader.ui.view.bookCityWindow.CityWindowEventCallback;

class BookCityUrlCallback implements CityWindowEventCallback {
    @Override
    public void onEvent(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // A missing key yields the empty default, so {} gives an empty path and takes the
            // first branch.
            fragment.bookFilePath = jsonObject.optString("url", "");
            if (TextUtils.isEmpty(fragment.bookFilePath)) {
                fragment.canTurnPage = false;
                fragment.autoScrollPending = false;
            } else {
                fragment.autoScrollPending = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    BookCityUrlCallback(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    final BookBrowserFragment fragment;
}
