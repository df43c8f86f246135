/*
 * Cancel hook for the progress dialog shown while a download URL is fetched: cancelling stops that
 * HTTP request and also cancels the read-order task manager.
 */
package com.torbedor.iReader.Entrance;

import com.torbedor.iReader.core.serializedEpub.task.ReadOrderTaskManager;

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
        ReadOrderTaskManager.getInstance().cancel();
    }
}
