/*
 * Applies a freshly fetched album token on the controller's main handler. It saves the token as an
 * AlbumAssetBean through the album downloader for the controller's download type, sets it as the
 * current token and reloads playback.
 */
package com.torbedor.iReader.voice.media;

import com.torbedor.iReader.core.download.logic.DownloaderManager;
import com.torbedor.iReader.voice.entity.AlbumAssetBean;

class SaveAlbumTokenRunnable implements Runnable {
    final TokenResponseListener parent;
    final String token;
    final String tokenType;

    SaveAlbumTokenRunnable(TokenResponseListener parent, String token, String tokenType) {
        this.parent = parent;
        this.token = token;
        this.tokenType = tokenType;
    }

    @Override
    public void run() {
        // Only apply the token if it still belongs to the audio being played
        if (this.parent.expectedKey.equals(
                this.parent.controller.albumId + "_" + this.parent.controller.audioId + "_play")) {
            AlbumAssetBean albumAssetBean = new AlbumAssetBean();
            albumAssetBean.mAlbumId = this.parent.controller.albumId;
            albumAssetBean.mAudioId = this.parent.controller.audioId;
            albumAssetBean.mToken = this.token;
            albumAssetBean.mTokenType = this.tokenType;
            // The asset also carries the quality the request was made for and the vipCode that
            // TokenResponseListener stored on the controller.
            albumAssetBean.mQuality = this.parent.quality;
            albumAssetBean.mVipCode = this.parent.controller.vipCode;
            DownloaderManager.getInstance().getAlbumDownloader(
                    this.parent.controller.downloadType).saveAsset(albumAssetBean);
            this.parent.controller.currentTokenType = this.tokenType;
            this.parent.controller.currentChapter.mToken = this.token;
            this.parent.controller.reload();
        }
    }
}
