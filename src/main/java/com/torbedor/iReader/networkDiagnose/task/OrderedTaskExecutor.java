package com.torbedor.iReader.networkDiagnose.task;

import java.util.LinkedList;

/**
 * Runs the queued tasks one after another on one background thread, in the order they were put,
 * then tells the finished listener. A task removed before its turn does not run.
 */
public class OrderedTaskExecutor {

    public interface TasksFinishedListener {
        void onFinished();
    }

    private final LinkedList<DiagnoseTask<?>> mTasks = new LinkedList<DiagnoseTask<?>>();
    private TasksFinishedListener mFinishedListener;
    private boolean mRunning;

    public OrderedTaskExecutor finishedListener(TasksFinishedListener listener) {
        mFinishedListener = listener;
        return this;
    }

    public synchronized OrderedTaskExecutor put(DiagnoseTask<?> task) {
        if (task != null) {
            mTasks.add(task);
        }
        return this;
    }

    public synchronized void removeTask(DiagnoseTask<?> task) {
        mTasks.remove(task);
    }

    private synchronized DiagnoseTask<?> next() {
        if (mTasks.isEmpty()) {
            mRunning = false;
            return null;
        }
        return mTasks.removeFirst();
    }

    public synchronized void start() {
        if (mRunning) {
            return;
        }
        mRunning = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                DiagnoseTask<?> task;
                while ((task = next()) != null) {
                    task.run();
                }
                TasksFinishedListener listener = mFinishedListener;
                if (listener != null) {
                    listener.onFinished();
                }
            }
        }, "NetworkDiagnose");
        thread.start();
    }
}
