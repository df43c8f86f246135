package com.torbedor.iReader.Entrance;

import download.DownloadCenter;

import com.torbedor.iReader.app.APP;
import com.torbedor.net.HttpChannel;

final class DownloadCancelListener implements APP.CancelCallback {
    final HttpChannel downloader;

    DownloadCancelListener(HttpChannel downloader) {
        this.downloader = downloader;
    }

    @Override
    public void onCancel(Object extra) {
        downloader.cancel();
        DownloadCenter.getInstance().cancel();
    }
}
