package com.torbedor.iReader.voice.entity;

import com.torbedor.iReader.batch.model.DownloadData;

import java.io.Serializable;

/**
 * 有声书章节: one chapter (audio) of an album, with its play and download state.
 */
public class ChapterBean implements Serializable, DownloadData {

    private static final long serialVersionUID = 1L;

    public int mBookId;
    public int mChapterId;
    /** Book type (download type) of the album. */
    public int mType;
    public String mBookName;
    public String mChapterName;
    public String mCoverUrl;
    /** Play token of the audio; empty until one is fetched. */
    public String mToken;
    /** Download status, one of DownloadStatus. */
    public int mStatus;
    /** 0 unchecked, 1 checked, 2 already downloaded. */
    public int mCheckStatus;
    /** Play position and duration, in seconds. */
    public int mPosition;
    public int mDuration;
    /** Share of the chapter played, 0 to 1. */
    public float percent;
    public int mBufferingProgress;
    /** Length in seconds of the free preview part. */
    public int preAudioDuration;
    /** 1 when this chapter is the album's last. */
    public int isEnd;
    public boolean canDownload;

    /** Owned (bought or free): set from the album's asset list. */
    public boolean mIsAsset;

    @Override
    public int getCheckedStatus() {
        return mCheckStatus;
    }

    @Override
    public void setCheckedStatus(int status) {
        mCheckStatus = status;
    }

    @Override
    public boolean isAsset() {
        return mIsAsset;
    }

    @Override
    public void setAsset(boolean asset) {
        mIsAsset = asset;
    }

    @Override
    public int getStatus() {
        return mStatus;
    }

    @Override
    public void setStatus(int status) {
        mStatus = status;
    }

    @Override
    public int getBookId() {
        return mBookId;
    }

    @Override
    public String getBookName() {
        return mBookName;
    }

    @Override
    public int getChapterId() {
        return mChapterId;
    }

    @Override
    public String getChapterName() {
        return mChapterName;
    }

    @Override
    public int getType() {
        return mType;
    }
}
