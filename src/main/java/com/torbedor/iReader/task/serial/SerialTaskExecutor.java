/*
 * Queue runner for TaskObservable jobs. start calls next, which takes the head of the queue,
 * registers the shared observer and executes the job. When that job notifies, onTaskEnd calls next
 * again, and an empty queue ends the run with onFinish. cancel stops the current job, drops the
 * queue and reports onCancel. The state fields are changed under the object's lock, while task and
 * listener calls happen outside it, so a callback can call back into the executor.
 */
package com.torbedor.iReader.task.serial;

import java.util.LinkedList;

/**
 * Runs tasks one after another: the next task starts when the one before has told its observers
 * that it ended. With stopOnFail, a failed task ends the run and the tasks after it are dropped.
 * The finish listener is told once the queue is empty, or that the run was cancelled.
 */
public class SerialTaskExecutor {
    private final LinkedList<TaskObservable> mTasks = new LinkedList<>();
    /**
     * The task whose end is awaited; notifications from any other task are ignored.
     */
    private TaskObservable mCurrentTask;
    private TaskExecutorListener mListener;
    private boolean mStopOnFail;
    private boolean mRunning;
    /**
     * Set by cancel and cleared only by start; while set, next does nothing and late notifications
     * are dropped.
     */
    private boolean mCancelled;

    public interface TaskExecutorListener {
        void onFinish();

        void onCancel();
    }

    /**
     * One observer instance shared by all tasks, so remove matches exactly what add registered.
     */
    private final TaskObserver mObserver = new TaskObserver() {
        @Override
        public void update(TaskObservable observable, boolean finished, Object data) {
            onTaskEnd(observable, finished);
        }
    };

    public synchronized void addTask(TaskObservable task) {
        if (task != null) {
            mTasks.add(task);
        }
    }

    public void setTaskExecutorFinishListener(TaskExecutorListener listener) {
        TaskExecutorListener notifyNow = null;
        synchronized (this) {
            mListener = listener;
            // A listener set after a run has already finished normally is told right away; before
            // the first start, or after a cancel, it is only stored.
            if (!mRunning && mTasks.isEmpty() && mCurrentTask == null && !mCancelled && mStarted) {
                notifyNow = listener;
            }
        }
        if (notifyNow != null) {
            notifyNow.onFinish();
        }
    }

    /**
     * Keeps a listener set before the first start from getting onFinish for a run that never
     * happened.
     */
    private boolean mStarted;

    public void start(boolean stopOnFail) {
        synchronized (this) {
            // A second start while running is ignored and does not change stopOnFail.
            if (mRunning) {
                return;
            }
            mStopOnFail = stopOnFail;
            mRunning = true;
            mStarted = true;
            mCancelled = false;
        }
        next();
    }

    public boolean isRunning() {
        return mRunning;
    }

    private void next() {
        TaskObservable task;
        TaskExecutorListener listener = null;
        synchronized (this) {
            if (mCancelled) {
                return;
            }
            // Once the queue is empty, mRunning goes false and the listener is read under the
            // lock, then called outside it.
            task = mTasks.poll();
            mCurrentTask = task;
            if (task == null) {
                mRunning = false;
                listener = mListener;
            }
        }
        if (task == null) {
            if (listener != null) {
                listener.onFinish();
            }
            return;
        }
        task.addObserver(mObserver);
        // A task that notifies inside execute re-enters onTaskEnd and next on this same call
        // stack.
        task.execute();
    }

    private void onTaskEnd(TaskObservable task, boolean finished) {
        task.removeObserver(mObserver);
        synchronized (this) {
            // Ends from earlier or foreign tasks, or ends that arrive after cancel, must not
            // advance the queue.
            if (task != mCurrentTask || mCancelled) {
                return;
            }
            mCurrentTask = null;
            if (!finished && mStopOnFail) {
                // Clearing the queue on failure makes next find it empty, so a stopped run still
                // ends with onFinish, not onCancel.
                mTasks.clear();
            }
        }
        next();
    }

    /** Cancels the running task and drops the waiting ones. */
    public void cancel() {
        TaskObservable current;
        TaskExecutorListener listener;
        synchronized (this) {
            // A second cancel does nothing, so onCancel is sent at most once per run.
            if (mCancelled) {
                return;
            }
            mCancelled = true;
            mRunning = false;
            current = mCurrentTask;
            mCurrentTask = null;
            mTasks.clear();
            listener = mListener;
        }
        if (current != null) {
            // The observer is removed before cancel, so any end the task reports while stopping
            // does not reach this executor.
            current.removeObserver(mObserver);
            current.cancel();
        }
        if (listener != null) {
            listener.onCancel();
        }
    }
}
