package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.drm.DrmCallback;

/**
 * Takes the server time that DRMHelper fetched for a DRM book and hands it to the reader's time
 * check; without it the check runs on the device clock.
 */
class DrmTimeStampCallback implements DrmCallback {

    final BookBrowserFragment fragment;

    DrmTimeStampCallback(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String timeStamp) {
        fragment.checkTimeStamp(timeStamp, null);
    }

    @Override
    public void onFailure(String error) {
        fragment.checkTimeStamp(null, error);
    }
}
