/*
 * Stand-in for the player of the AAC audio player library (com.torbedor.aac), which is outside
 * code and not part of this source (the real one decodes DRM AAC through libtingReader). This one
 * decodes and sounds nothing: it reads the audio (a local file, or an http address that it
 * fetches) as an AAC ADTS stream and takes its length from the frames' headers (1024 samples a
 * raw data block at the frame's sample rate); then it "plays" on the clock: the position moves
 * with the time that passes while it plays, at its speed, is reported once a second, and the end
 * is reported as completion. A source that can't be read or holds no frame is an AacError.
 */
package com.torbedor.aac.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
    /** ADTS sampling frequency index -> Hz. */
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnCompletionListener mOnCompletionListener;
    private OnErrorListener mOnErrorListener;
    private OnProgressListener mOnProgressListener;
    private OnloadingListener mOnloadingListener;
    private NetworkListener mNetworkListener;
    private int mPlayMode;
    private boolean mPrepared;
    private boolean mPlaying;
    private float mSpeed = 1.0f;
    /** The audio's length, ms. */
    private int mDuration;
    /** Where it stands while paused, or stood when the clock last started, ms. */
    private int mPosition;
    private long mStartedAt;

    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            if (!mPlaying) {
                return;
            }
            int position = getCurrentPosition();
            if (position >= mDuration) {
                mPosition = mDuration;
                mPlaying = false;
            }
            if (mOnProgressListener != null) {
                mOnProgressListener.onPlayPositionChange(AacPlayer.this, position);
            }
            if (!mPlaying) {
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(AacPlayer.this);
                }
                return;
            }
            // the next report in a second, or at the end when that comes first
            mHandler.postDelayed(this, Math.min(PROGRESS_INTERVAL, (long) ((mDuration - position) / mSpeed) + 1));
        }
    };

    /**
     * Opens a local file or an http address and reads its length; returns false (after reporting
     * the error) when the source cannot be read or holds no AAC frame.
     */
    public boolean open(String path) {
        mHandler.removeCallbacks(mProgressTask);
        mPrepared = false;
        mPlaying = false;
        mPosition = 0;
        if (mOnloadingListener != null) {
            mOnloadingListener.onloading();
        }
        boolean online = path != null && path.startsWith("http");
        byte[] data;
        try {
            data = online ? fetch(path) : read(new FileInputStream(path));
        } catch (IOException | RuntimeException e) {
            dispatchError(new AacError(online ? AacError.ErrorType.NET_CONNECT_FAIL : AacError.ErrorType.FILE_NOT_FOUND, 0));
            return false;
        }
        if (online && mNetworkListener != null) {
            mNetworkListener.onPlayerDownloadingData(this, data.length, data.length);
        }
        mDuration = adtsDuration(data);
        if (mDuration <= 0) {
            dispatchError(new AacError(AacError.ErrorType.DATA_BAD, 0));
            return false;
        }
        mPrepared = true;
        return true;
    }

    /** The bytes at an http address, fetched on a thread of its own (never on the caller's). */
    private static byte[] fetch(final String url) throws IOException {
        final Object[] result = new Object[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        result[0] = read(c.getInputStream());
                    } finally {
                        c.disconnect();
                    }
                } catch (IOException e) {
                    result[0] = e;
                }
            }
        }, "aac-fetch");
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        if (result[0] instanceof IOException) {
            throw (IOException) result[0];
        }
        return (byte[]) result[0];
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /** The length in ms of the ADTS frames that data starts with; 0 when it starts with none. */
    static int adtsDuration(byte[] data) {
        double ms = 0;
        int pos = 0;
        while (pos + 7 <= data.length && (data[pos] & 0xFF) == 0xFF && (data[pos + 1] & 0xF0) == 0xF0) {
            int rate = (data[pos + 2] >> 2) & 0x0F;
            int length = ((data[pos + 3] & 0x03) << 11) | ((data[pos + 4] & 0xFF) << 3) | ((data[pos + 5] & 0xFF) >> 5);
            if (rate >= SAMPLE_RATES.length || length < 7 || pos + length > data.length) {
                break;
            }
            ms += ((data[pos + 6] & 0x03) + 1) * 1024 * 1000.0 / SAMPLE_RATES[rate];
            pos += length;
        }
        return (int) ms;
    }

    private void dispatchError(AacError error) {
        if (mOnErrorListener != null) {
            mOnErrorListener.onError(this, error);
        }
    }

    /** Plays on from where it stands (from the start once it has come to the end). */
    public void start() {
        if (!mPrepared || mPlaying) {
            return;
        }
        if (mPosition >= mDuration) {
            mPosition = 0;
        }
        mPlaying = true;
        mStartedAt = SystemClock.uptimeMillis();
        mHandler.removeCallbacks(mProgressTask);
        mHandler.post(mProgressTask);
    }

    public void pause() {
        if (mPlaying) {
            mPosition = getCurrentPosition();
            mPlaying = false;
        }
        mHandler.removeCallbacks(mProgressTask);
    }

    public void stop() {
        mHandler.removeCallbacks(mProgressTask);
        mPlaying = false;
        mPrepared = false;
        mPosition = 0;
    }

    /**
     * Stops the position reports that are still queued; the player itself stays as it is.
     */
    public void stopDelay() {
        mHandler.removeCallbacks(mProgressTask);
    }

    public void release() {
        stop();
    }

    /** @param position milliseconds */
    public void seekTo(int position) {
        if (mPrepared) {
            mPosition = Math.max(0, Math.min(position, mDuration));
            mStartedAt = SystemClock.uptimeMillis();
            if (mOnProgressListener != null) {
                mOnProgressListener.onPlayPositionChange(this, mPosition);
            }
        }
    }

    public void setSpeed(float speed) {
        if (mPlaying) {
            mPosition = getCurrentPosition();
            mStartedAt = SystemClock.uptimeMillis();
        }
        mSpeed = speed;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    /** @return milliseconds */
    public int getDuration() {
        return mPrepared ? mDuration : 0;
    }

    /** @return milliseconds */
    public int getCurrentPosition() {
        if (!mPrepared) {
            return 0;
        }
        if (!mPlaying) {
            return mPosition;
        }
        return (int) Math.min(mDuration, mPosition + (SystemClock.uptimeMillis() - mStartedAt) * mSpeed);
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
