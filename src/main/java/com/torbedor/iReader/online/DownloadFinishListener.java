/*
 * Handles the HTTP outcome of one download attempt for a web cache resource. On event 0 it asks
 * the updater for the next attempt (index + 1). On event 7 it checks the temp file against the
 * resource checksum and renames it to the cache path. A zip file is then extracted into the web
 * view cache directory. A checksum mismatch deletes the temp file and also moves on to the next
 * attempt.
 */
package com.torbedor.iReader.online;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.PayloadCodec;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.AbsHttpChannel;

class DownloadFinishListener implements OnHttpEventListener {

    final WebCacheUpdater owner;
    final WebCacheUpdater.Resource item;
    final int index;
    final String tempPath;

    DownloadFinishListener(WebCacheUpdater owner, WebCacheUpdater.Resource item, int index, String tempPath) {
        this.owner = owner;
        this.item = item;
        this.index = index;
        this.tempPath = tempPath;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel request, int eventType, Object data) {
        switch (eventType) {
            // Event 0 is handled as a failed attempt; after scheduling the retry it falls through
            // to the break.
            case 0:
                this.owner.download(this.item, this.index + 1);
            default:
                break;
            case 7:
                if (this.owner.verifyFile(this.tempPath, this.item.checksum)) {
                    String cachePath = WebCacheUpdater.getCacheFilePath(this.item.fileName);
                    FILE.rename(this.tempPath, cachePath);
                    if (this.item.fileName.endsWith(".zip")) {
                        PayloadCodec codec = new PayloadCodec();
                        boolean unzipped = codec.unzip(cachePath, PATH.getWebViewCacheDir(), true);
                        // The archive is deleted only after a successful unzip; if extraction
                        // fails it stays at the cache path.
                        if (unzipped) {
                            FILE.delete(cachePath);
                        }
                    }
                } else {
                    // verification failed: drop the file and try the next attempt
                    FILE.delete(this.tempPath);
                    this.owner.download(this.item, this.index + 1);
                }
        }

    }
}
