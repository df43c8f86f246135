/*
 * Stand-in for the player of the AAC audio player library (com.torbedor.aac), which is outside
 * code and not part of this source (the real one decodes DRM AAC through libtingReader). This one
 * plays plain audio through android.media.MediaPlayer, reports the play position once a second
 * and maps MediaPlayer failures to AacError.
 */
package com.torbedor.aac.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

public class AacPlayer {

    public interface OnCompletionListener {
        void onCompletion(AacPlayer player);
    }

    public interface OnErrorListener {
        void onError(AacPlayer player, AacError error);
    }

    public interface OnProgressListener {
        void onPlayPositionChange(AacPlayer player, int position);
    }

    public interface OnloadingListener {
        void onloading();
    }

    public interface NetworkListener {
        void onPlayerDownloadSpeedChange(AacPlayer player, int speed);

        void onPlayerDownloadingData(AacPlayer player, int downloaded, int total);

        void onPlayerStartWaitDownloadData(AacPlayer player);

        void onPlayerStopWaitDownloadData(AacPlayer player);
    }

    private static final int PROGRESS_INTERVAL = 1000;

    private final MediaPlayer mPlayer = new MediaPlayer();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnProgressListener mOnProgressListener;
    private OnloadingListener mOnloadingListener;
    private NetworkListener mNetworkListener;
    private int mPlayMode;
    private boolean mPrepared;
    private boolean mReleased;
    private float mSpeed = 1.0f;

    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            if (mPrepared && mPlayer.isPlaying()) {
                if (mOnProgressListener != null) {
                    mOnProgressListener.onPlayPositionChange(AacPlayer.this, mPlayer.getCurrentPosition());
                }
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public AacPlayer() {
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mHandler.removeCallbacks(mProgressTask);
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(AacPlayer.this);
                }
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mHandler.removeCallbacks(mProgressTask);
                AacError.ErrorType type;
                if (extra == MediaPlayer.MEDIA_ERROR_IO) {
                    type = AacError.ErrorType.NET_INTERRUPTION;
                } else if (extra == MediaPlayer.MEDIA_ERROR_MALFORMED || extra == MediaPlayer.MEDIA_ERROR_UNSUPPORTED) {
                    type = AacError.ErrorType.DATA_BAD;
                } else {
                    type = AacError.ErrorType.UNKNOWN;
                }
                dispatchError(new AacError(type, what));
                return true;
            }
        });
    }

    /**
     * Opens a local file or a URL and prepares it; returns false (after reporting the error) when
     * the source cannot be opened.
     */
    public boolean open(String path) {
        mHandler.removeCallbacks(mProgressTask);
        mPrepared = false;
        try {
            mPlayer.reset();
            if (mOnloadingListener != null) {
                mOnloadingListener.onloading();
            }
            mPlayer.setDataSource(path);
            mPlayer.prepare();
            mPrepared = true;
            return true;
        } catch (java.io.FileNotFoundException e) {
            dispatchError(new AacError(AacError.ErrorType.FILE_NOT_FOUND, 0));
        } catch (java.io.IOException e) {
            dispatchError(new AacError(path != null && path.startsWith("http")
                    ? AacError.ErrorType.NET_CONNECT_FAIL : AacError.ErrorType.FILE_NOT_FOUND, 0));
        } catch (RuntimeException e) {
            dispatchError(new AacError(AacError.ErrorType.PLAYER_INIT_FAIL, 0));
        }
        return false;
    }

    private void dispatchError(AacError error) {
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(this, error);
        }
    }

    public void start() {
        if (!mPrepared) {
            return;
        }
        mPlayer.start();
        applySpeed();
        mHandler.removeCallbacks(mProgressTask);
        mHandler.post(mProgressTask);
    }

    public void pause() {
        if (mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
        mHandler.removeCallbacks(mProgressTask);
    }

    public void stop() {
        mHandler.removeCallbacks(mProgressTask);
        if (mPrepared) {
            mPlayer.stop();
            mPrepared = false;
        }
    }

    /**
     * Stops the position reports that are still queued; the player itself stays as it is.
     */
    public void stopDelay() {
        mHandler.removeCallbacks(mProgressTask);
    }

    public void release() {
        stop();
        if (!mReleased) {
            mReleased = true;
            mPlayer.release();
        }
    }

    /** @param position milliseconds */
    public void seekTo(int position) {
        if (mPrepared) {
            mPlayer.seekTo(position);
            if (mOnProgressListener != null) {
                mOnProgressListener.onPlayPositionChange(this, position);
            }
        }
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        if (mPrepared && mPlayer.isPlaying()) {
            applySpeed();
        }
    }

    public float getSpeed() {
        return mSpeed;
    }

    private void applySpeed() {
        try {
            mPlayer.setPlaybackParams(mPlayer.getPlaybackParams().setSpeed(mSpeed));
        } catch (RuntimeException e) {
            // a player that cannot change its speed keeps playing at normal speed
        }
    }

    public boolean isPlaying() {
        return mPrepared && mPlayer.isPlaying();
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    /** @return milliseconds */
    public int getDuration() {
        return mPrepared ? mPlayer.getDuration() : 0;
    }

    /** @return milliseconds */
    public int getCurrentPosition() {
        return mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    public int getPlayMode() {
        return mPlayMode;
    }

    public void setPlayMode(int playMode) {
        mPlayMode = playMode;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnProgressListener(OnProgressListener listener) {
        mOnProgressListener = listener;
    }

    public void setOnloadingListener(OnloadingListener listener) {
        mOnloadingListener = listener;
    }

    public void setNetworkListener(NetworkListener listener) {
        mNetworkListener = listener;
    }
}
