/*
 * Tracks the lifecycle status of an observable task and turns each one-shot finish or fail notice
 * into a final status before observers hear of it. Subclasses call notifyTaskFinish or
 * notifyTaskFail. Each of these sets the changed flag and then calls notifyObservers, which clears
 * the flag, so a second notifyObservers without setChanged does nothing. execute, pause, resume
 * and cancel here only change the status field, and subclasses override them to do the real work.
 */
package com.torbedor.iReader.core.serializedEpub.task;

import com.torbedor.iReader.task.serial.TaskObservable;

/**
 * 订阅阅读的一个任务(计费请求、章节下载、token 获取等)。以 getKey 区分，
 * 结束时 notifyTaskFinish / notifyTaskFail 通知观察者一次。
 */
public abstract class ReadOrderTask extends TaskObservable {

    public static final int STATUS_IDLE = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_PAUSED = 2;
    public static final int STATUS_CANCELED = 3;
    public static final int STATUS_FINISHED = 4;
    public static final int STATUS_FAILED = 5;

    /**
     * Volatile so a status written on one thread is seen by reads on another.
     */
    private volatile int mStatus = STATUS_IDLE;
    private volatile boolean mChanged;

    protected abstract String getKey();

    protected abstract int getBookId();

    public int getStatus() {
        return mStatus;
    }

    public boolean isRunning() {
        return mStatus == STATUS_RUNNING;
    }

    public boolean isPaused() {
        return mStatus == STATUS_PAUSED;
    }

    /**
     * Idle and paused count as not ended.
     */
    public boolean isEnded() {
        return mStatus == STATUS_FINISHED || mStatus == STATUS_FAILED || mStatus == STATUS_CANCELED;
    }

    @Override
    public void execute() {
        mStatus = STATUS_RUNNING;
    }

    @Override
    public void cancel() {
        mStatus = STATUS_CANCELED;
    }

    public void pause() {
        mStatus = STATUS_PAUSED;
    }

    public void resume() {
        mStatus = STATUS_RUNNING;
    }

    protected void setChanged() {
        mChanged = true;
    }

    /**
     * 只有 setChanged 之后才通知，每次 setChanged 通知一次
     */
    @Override
    public void notifyObservers(boolean finished, Object data) {
        if (!mChanged) {
            return;
        }
        mChanged = false;
        // A canceled task stays canceled even if its work later reports finish or failure, so
        // isEnded and the manager still see the cancel.
        if (mStatus != STATUS_CANCELED) {
            mStatus = finished ? STATUS_FINISHED : STATUS_FAILED;
        }
        super.notifyObservers(finished, data);
    }

    protected void notifyTaskFinish() {
        setChanged();
        notifyObservers(true, null);
    }

    protected void notifyTaskFail() {
        setChanged();
        notifyObservers(false, null);
    }

    protected void notifyTaskFail(Object msg) {
        setChanged();
        notifyObservers(false, msg);
    }
}
