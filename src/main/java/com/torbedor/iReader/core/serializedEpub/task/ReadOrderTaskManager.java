/*
 * Schedules subscription-reading tasks around one front task and a keyed queue of background
 * tasks, through one shared instance. Starting a front task cancels the previous one, pauses the
 * running background task and attaches an end observer. When the front task ends or is canceled,
 * the paused background task resumes or the next startable one begins. Background tasks are keyed
 * and kept in insertion order. Only tasks passed through tryStartBackgroundTask are ever started
 * as background tasks; addBackgroundTask just records a task so that getTask can find it. Most
 * state changes happen under the instance lock.
 */
package com.torbedor.iReader.core.serializedEpub.task;

import com.torbedor.iReader.core.serializedEpub.SerializedEpubDownloadManager;
import com.torbedor.iReader.task.serial.TaskObservable;
import com.torbedor.iReader.task.serial.TaskObserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * 订阅阅读任务中心: 一个前台任务(用户在等的，如打开章节)和排队的后台任务(缓存、章节包)。
 * 前台任务运行时后台任务暂停，前台结束后继续；同一时刻只运行一个后台任务。
 * 代码里也叫 DownloadCenter。
 */
public final class ReadOrderTaskManager {

    private static final ReadOrderTaskManager sInstance = new ReadOrderTaskManager();

    private ReadOrderTask mFrontTask;
    /**
     * Keyed by getKey, so there is one entry per key. Putting a key that is already present keeps
     * its old place in the order, and startNextBackgroundTask picks the earliest eligible entry.
     */
    private final LinkedHashMap<String, ReadOrderTask> mBackgroundTasks = new LinkedHashMap<String, ReadOrderTask>();
    /**
     * The background task last picked to run. It may be paused while a front task runs, and it is
     * cleared when that task is removed.
     */
    private ReadOrderTask mRunningBackgroundTask;
    /** 经 tryStartBackgroundTask 加入、由这里开始的后台任务；addBackgroundTask 只登记，任务自己运行 */
    private final HashSet<ReadOrderTask> mStartable = new HashSet<ReadOrderTask>();
    private final SerializedEpubDownloadManager mDownloadManager = new SerializedEpubDownloadManager();
    /**
     * Only stored and read back here, for example through getPreloadCount; nothing in this class
     * limits work by it.
     */
    private int mNextCacheChapMaxNum;

    /**
     * Front tasks get this observer, so ending by either finish or failure frees the front slot
     * and lets background work continue.
     */
    private final TaskObserver mFrontEndObserver = new TaskObserver() {
        @Override
        public void update(TaskObservable observable, boolean finished, Object data) {
            onFrontTaskEnd((ReadOrderTask) observable);
        }
    };

    private final TaskObserver mBackgroundEndObserver = new TaskObserver() {
        @Override
        public void update(TaskObservable observable, boolean finished, Object data) {
            onBackgroundTaskEnd((ReadOrderTask) observable);
        }
    };

    private ReadOrderTaskManager() {
    }

    public static ReadOrderTaskManager getInstance() {
        return sInstance;
    }

    public SerializedEpubDownloadManager getDownloadManager() {
        return mDownloadManager;
    }

    public void setNextCacheChapMaxNum(int num) {
        mNextCacheChapMaxNum = num;
    }

    public int getNextCacheChapMaxNum() {
        return mNextCacheChapMaxNum;
    }

    /**
     * 设为前台任务但不开始(之后由 startFrontTaskWithObserver 开始)；原前台任务取消
     */
    public synchronized void setFrontTask(ReadOrderTask task) {
        // Setting the same task again keeps it. A different old task has its observer removed
        // before cancel, so any end notice it sends no longer reaches onFrontTaskEnd.
        if (mFrontTask != null && mFrontTask != task) {
            ReadOrderTask old = mFrontTask;
            mFrontTask = null;
            old.removeObserver(mFrontEndObserver);
            old.cancel();
        }
        mFrontTask = task;
    }

    public ReadOrderTask getFrontTask() {
        return mFrontTask;
    }

    public void startFrontTask(ReadOrderTask task) {
        startFrontTask(task, null);
    }

    public void startFrontTask(ReadOrderTask task, TaskObserver observer) {
        // Passing null only cancels the current front task; background work is not resumed on that
        // path.
        synchronized (this) {
            setFrontTask(task);
            if (task == null) {
                return;
            }
            if (observer != null) {
                task.addObserver(observer);
            }
            task.addObserver(mFrontEndObserver);
            pauseBackgroundTask();
        }
        // execute is called after the synchronized block, so lengthy work inside it does not hold
        // the lock against other threads.
        task.execute();
    }

    /**
     * 开始已设置的前台任务
     */
    public void startFrontTaskWithObserver(TaskObserver observer) {
        // Read once into a local so that a concurrent cancel cannot null it between the check and
        // the call.
        ReadOrderTask task = mFrontTask;
        if (task != null) {
            startFrontTask(task, observer);
        }
    }

    public synchronized void cancelFrontTask() {
        ReadOrderTask task = mFrontTask;
        mFrontTask = null;
        if (task != null) {
            task.removeObserver(mFrontEndObserver);
            task.cancel();
        }
        // After a cancel, the paused background task resumes or the next startable one begins.
        resumeBackgroundTask();
    }

    /**
     * 只登记为后台任务，不开始(任务自己在运行)
     */
    public synchronized void addBackgroundTask(ReadOrderTask task) {
        // A key that is already recorded is ignored, even if its task has ended. A task recorded
        // here gets no end observer and is not marked startable.
        if (task != null && !mBackgroundTasks.containsKey(task.getKey())) {
            mBackgroundTasks.put(task.getKey(), task);
        }
    }

    public synchronized void removeBackgroundTask(ReadOrderTask task) {
        if (task == null) {
            return;
        }
        // The entry is removed only when it holds this very task, so removing a stale task does
        // not drop a newer one under the same key.
        if (mBackgroundTasks.get(task.getKey()) == task) {
            mBackgroundTasks.remove(task.getKey());
        }
        mStartable.remove(task);
        if (mRunningBackgroundTask == task) {
            mRunningBackgroundTask = null;
        }
    }

    /**
     * 加入后台队列；没有别的后台任务在运行且无前台任务时开始(或继续)它
     */
    public void tryStartBackgroundTask(ReadOrderTask task) {
        if (task == null) {
            return;
        }
        synchronized (this) {
            ReadOrderTask exist = mBackgroundTasks.get(task.getKey());
            // A different live task under the same key wins and the new one is dropped. An ended
            // task, or the same task passed again, is replaced. For example, a paused task passed
            // in again is marked startable and then resumed by startNextBackgroundTask.
            if (exist != null && exist != task && !exist.isEnded()) {
                return;
            }
            mBackgroundTasks.put(task.getKey(), task);
            mStartable.add(task);
            task.addObserver(mBackgroundEndObserver);
        }
        startNextBackgroundTask();
    }

    public synchronized ReadOrderTask getTask(String key) {
        if (key == null) {
            return null;
        }
        // The front task is returned before a background task with the same key.
        if (mFrontTask != null && key.equals(mFrontTask.getKey())) {
            return mFrontTask;
        }
        return mBackgroundTasks.get(key);
    }

    public boolean hasTask(String key) {
        return getTask(key) != null;
    }

    /**
     * 取消一本书的全部任务
     */
    public void cancelBookTasks(int bookId) {
        ArrayList<ReadOrderTask> tasks = new ArrayList<ReadOrderTask>();
        synchronized (this) {
            // Matching tasks are detached under the lock and canceled after it is released. The
            // queue is then scanned again, which may resume a background task that was waiting on
            // the removed front task.
            if (mFrontTask != null && mFrontTask.getBookId() == bookId) {
                tasks.add(mFrontTask);
                mFrontTask = null;
            }
            // Iterates over a copy because removeBackgroundTask changes the map.
            for (ReadOrderTask task : new ArrayList<ReadOrderTask>(mBackgroundTasks.values())) {
                if (task.getBookId() == bookId) {
                    tasks.add(task);
                    removeBackgroundTask(task);
                }
            }
        }
        for (ReadOrderTask task : tasks) {
            task.cancel();
        }
        startNextBackgroundTask();
    }

    private void onFrontTaskEnd(ReadOrderTask task) {
        synchronized (this) {
            task.removeObserver(mFrontEndObserver);
            if (mFrontTask == task) {
                mFrontTask = null;
            }
        }
        resumeBackgroundTask();
    }

    private void onBackgroundTaskEnd(ReadOrderTask task) {
        synchronized (this) {
            // The ended task is detached and removed before the next pick, so it can never be
            // chosen again.
            task.removeObserver(mBackgroundEndObserver);
            removeBackgroundTask(task);
        }
        startNextBackgroundTask();
    }

    private void pauseBackgroundTask() {
        ReadOrderTask running = mRunningBackgroundTask;
        // The running background task can also be the front task, since download moves a queued
        // task to the front. In that case it is left running.
        if (running != null && running.isRunning() && running != mFrontTask) {
            running.pause();
        }
    }

    private void resumeBackgroundTask() {
        ReadOrderTask running = mRunningBackgroundTask;
        // A paused task resumes only when no front task is set. Otherwise startNextBackgroundTask
        // decides, and it returns at once while a front task runs.
        if (running != null && running.isPaused() && mFrontTask == null) {
            running.resume();
        } else {
            startNextBackgroundTask();
        }
    }

    private void startNextBackgroundTask() {
        ReadOrderTask next = null;
        boolean resume = false;
        synchronized (this) {
            // A front task that is set but not yet executed does not block background work.
            if (mFrontTask != null && mFrontTask.isRunning()) {
                return;
            }
            // Only a running task holds the slot. A paused one does not, and the loop below can
            // pick it again to resume it.
            if (mRunningBackgroundTask != null && !mRunningBackgroundTask.isEnded()
                    && mRunningBackgroundTask.isRunning()) {
                return;
            }
            // Takes the first startable task in insertion order that is neither ended nor running.
            // For example, with A ended, B paused and C idle (B and C startable), B is chosen and
            // resumed rather than executed.
            for (ReadOrderTask task : mBackgroundTasks.values()) {
                if (task.isEnded() || task.isRunning()) {
                    continue;
                }
                if (!mStartable.contains(task)) {
                    continue;
                }
                next = task;
                resume = task.isPaused();
                break;
            }
            // Set to null when nothing qualifies, which frees the slot.
            mRunningBackgroundTask = next;
        }
        if (next != null) {
            if (resume) {
                next.resume();
            } else {
                next.execute();
            }
        }
    }

    // 阅读页等处的叫法(DownloadCenter)

    public void start(ReadOrderTask task, TaskObserver observer) {
        startFrontTask(task, observer);
    }

    /**
     * Tasks that are not ReadOrderTask skip the manager: the observer is attached and the task
     * runs at once, untracked.
     */
    public void addTask(TaskObservable task, TaskObserver observer) {
        if (task instanceof ReadOrderTask) {
            startFrontTask((ReadOrderTask) task, observer);
        } else if (task != null) {
            task.addObserver(observer);
            task.execute();
        }
    }

    public boolean isDownloading(String key) {
        return hasTask(key);
    }

    public void cancel() {
        cancelFrontTask();
    }

    public void checkOrder(TaskObserver observer) {
        startFrontTaskWithObserver(observer);
    }

    public int getPreloadCount() {
        return getNextCacheChapMaxNum();
    }

    /**
     * 取消前台与全部后台任务
     */
    public void cancelAll() {
        // The queue is cleared before cancelFrontTask, so its resume step finds nothing to start.
        ArrayList<ReadOrderTask> tasks;
        synchronized (this) {
            tasks = new ArrayList<ReadOrderTask>(mBackgroundTasks.values());
            mBackgroundTasks.clear();
            mStartable.clear();
            mRunningBackgroundTask = null;
        }
        cancelFrontTask();
        for (ReadOrderTask task : tasks) {
            // The observer is removed before cancel, so an end notice does not call back into the
            // cleared queue.
            task.removeObserver(mBackgroundEndObserver);
            task.cancel();
        }
    }

    /**
     * 暂停以 key 登记的任务(之后可由 tryStartBackgroundTask 继续)
     */
    public void onPause(String key) {
        // The task stays queued and in the running slot. Because a paused task does not hold the
        // slot, the next scan may resume it or start another task.
        ReadOrderTask task = getTask(key);
        if (task != null && task.isRunning()) {
            task.pause();
        }
    }

    /**
     * 重新下载保存到 bookPath 的章节任务(如打开失败后重试)，作为前台任务
     */
    public void download(String bookPath, TaskObserver observer) {
        ReadOrderTask found = null;
        synchronized (this) {
            ArrayList<ReadOrderTask> tasks = new ArrayList<ReadOrderTask>(mBackgroundTasks.values());
            if (mFrontTask != null) {
                // The front task is checked first, so it wins when both it and a queued task match
                // the path.
                tasks.add(0, mFrontTask);
            }
            for (ReadOrderTask task : tasks) {
                if (task instanceof ChapDownloadTask && ((ChapDownloadTask) task).getBookFullPathName().equals(bookPath)) {
                    found = task;
                    break;
                }
            }
        }
        if (found != null) {
            // Dropped from the queue and from the startable set, so the background scan will not
            // start it again while it runs as the front task.
            removeBackgroundTask(found);
            startFrontTask(found, observer);
        }
    }
}
