package com.torbedor.iReader.task.serial;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A task that tells its observers when it ends. Observers are told in the order they were added;
 * one added with addObserverFirst is told before the others.
 */
public abstract class TaskObservable {
    private final List<TaskObserver> mObservers = new CopyOnWriteArrayList<>();

    /** Starts the task. */
    public abstract void execute();

    /** Stops the task; by default there is nothing to stop. */
    public void cancel() {
    }

    public void addObserver(TaskObserver observer) {
        if (observer != null && !mObservers.contains(observer)) {
            mObservers.add(observer);
        }
    }

    public void addObserverFirst(TaskObserver observer) {
        if (observer != null) {
            mObservers.remove(observer);
            mObservers.add(0, observer);
        }
    }

    public void removeObserver(TaskObserver observer) {
        mObservers.remove(observer);
    }

    public void removeAllObservers() {
        mObservers.clear();
    }

    public int countObservers() {
        return mObservers.size();
    }

    /** Tells every observer that the task ended. */
    public void notifyObservers(boolean finished, Object data) {
        for (TaskObserver observer : mObservers) {
            observer.update(this, finished, data);
        }
    }
}
