package com.torbedor.iReader.message.loop;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs timed tasks again and again on the main thread while the app is in front: the app's life
 * cycle pauses them when it goes to the background and resumes them when it comes back.
 */
public class AlarmLooper {

    private static AlarmLooper sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Task> mTasks = new ArrayList<Task>();
    private boolean mPaused;

    private class Task implements Runnable {
        final Runnable mAction;
        final long mPeriod;

        Task(Runnable action, long period) {
            mAction = action;
            mPeriod = period;
        }

        @Override
        public void run() {
            mAction.run();
            if (!mPaused) {
                mHandler.postDelayed(this, mPeriod);
            }
        }
    }

    private AlarmLooper() {
    }

    public static synchronized void init() {
        if (sInstance == null) {
            sInstance = new AlarmLooper();
        }
    }

    public static synchronized boolean isInited() {
        return sInstance != null;
    }

    public static synchronized AlarmLooper getInstance() {
        init();
        return sInstance;
    }

    /** Runs action every period ms, the first time one period from now. */
    public synchronized void schedule(Runnable action, long period) {
        Task task = new Task(action, period);
        mTasks.add(task);
        if (!mPaused) {
            mHandler.postDelayed(task, period);
        }
    }

    public synchronized void pauseAlarm() {
        mPaused = true;
        for (Task task : mTasks) {
            mHandler.removeCallbacks(task);
        }
    }

    public synchronized void resumeAlarm() {
        if (!mPaused) {
            return;
        }
        mPaused = false;
        for (Task task : mTasks) {
            mHandler.removeCallbacks(task);
            mHandler.postDelayed(task, task.mPeriod);
        }
    }
}
