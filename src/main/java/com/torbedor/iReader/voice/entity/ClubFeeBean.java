package com.torbedor.iReader.voice.entity;

/**
 * Reply of an audio order: where the bought audio is fetched and its play token.
 */
public class ClubFeeBean {

    public DownloadInfo mDownloadInfo;

    public static class DownloadInfo {
        public String mDownloadUrl;
        public String mToken;
        public String mType;
        public int isHighQuality;
    }
}
