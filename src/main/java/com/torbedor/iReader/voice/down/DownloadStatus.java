package com.torbedor.iReader.voice.down;

/**
 * Download states of an audio chapter (ChapterBean.mStatus).
 */
public class DownloadStatus {
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int DOWNLOADING = 2;
    public static final int PAUSE = 3;
    public static final int FAILED = 4;
    public static final int FINISH = 5;
}
