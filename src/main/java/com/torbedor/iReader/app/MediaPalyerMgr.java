/*
 * Keeps one shared MediaPlayer. getPlayer creates it on first use, and stop stops and releases it,
 * so the next getPlayer call builds a fresh player.
 */
package com.torbedor.iReader.app;

import android.media.MediaPlayer;

/**
 * 播放器管理类
 */
public class MediaPalyerMgr {
    private static MediaPalyerMgr mInstance;
    private MediaPlayer mPlayer;

    private MediaPalyerMgr() {

    }

    public static final MediaPalyerMgr getInstance() {
        if (mInstance == null) {
            synchronized (MediaPalyerMgr.class) {
                if (mInstance == null) {
                    mInstance = new MediaPalyerMgr();
                }
            }
        }
        return mInstance;
    }

    /**
     * <p>
     * 得到一个播放器实例
     * </p>
     *
     * @return
     */
    public MediaPlayer getPlayer() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }

        return mPlayer;
    }

    /**
     * <p>
     * 媒体播放器是否正在播放
     * </p>
     *
     * @return
     */
    public boolean isMediaPlaying() {
        return mPlayer != null && mPlayer.isPlaying();
    }

    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            // A released player cannot be reused. Clearing the field makes isMediaPlaying return
            // false and lets getPlayer create a new one.
            mPlayer = null;
        }
    }
}
