package com.torbedor.iReader.networkDiagnose.task;

import android.os.SystemClock;

import com.torbedor.iReader.networkDiagnose.item.DiagnoseException;

/**
 * One network check. run() does the check on the caller's thread and reports to the listener;
 * a cancelled task reports nothing.
 */
public abstract class DiagnoseTask<T> implements Runnable {

    public interface TaskListener<T> {
        void onSuccess(T result);

        void onFailed(DiagnoseException e);
    }

    private final TaskListener<T> mListener;
    private volatile boolean mCancelled;
    private volatile boolean mSucceed;

    protected DiagnoseTask(TaskListener<T> listener) {
        mListener = listener;
    }

    /**
     * Does the check; start is the uptime (ms) the check began at, for the time it reports.
     */
    protected abstract T doTask(long start) throws Exception;

    @Override
    public void run() {
        if (mCancelled) {
            return;
        }
        long start = SystemClock.elapsedRealtime();
        T result;
        try {
            result = doTask(start);
        } catch (Exception e) {
            mSucceed = false;
            if (!mCancelled && mListener != null) {
                mListener.onFailed(new DiagnoseException(e.getMessage(), e, SystemClock.elapsedRealtime() - start));
            }
            return;
        }
        mSucceed = true;
        if (!mCancelled && mListener != null) {
            mListener.onSuccess(result);
        }
    }

    public void cancel() {
        mCancelled = true;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public boolean isSucceed() {
        return mSucceed;
    }
}
