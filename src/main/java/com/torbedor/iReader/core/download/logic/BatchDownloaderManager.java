/*
 * Keeps one queue of chapter downloads for the whole process. Tasks enter through
 * startDownloadListWithCheckNetwork, or through multiFeeWithCheckNetwork after a purchase.
 * scheduleNext then runs them one at a time: it picks the first WAITING task, asks the processor's
 * fee call for the URL, and streams the file on a new thread. download or onTaskError calls
 * scheduleNext again when a task ends. mTaskList and mRunningTask are guarded by this object's
 * lock. Observers are always called outside that lock.
 */
package com.torbedor.iReader.core.download.logic;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.batch.model.DownloadData;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.voice.base.VoiceActionCallback;
import com.torbedor.iReader.voice.down.DownloadStatus;
import com.torbedor.iReader.voice.fee.FeeResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 有声章节的批量下载队列: 任务按加入顺序逐个下载（先经购买接口取下载地址），
 * 状态变化通知下载观察者，队列变化通知任务观察者。
 */
public class BatchDownloaderManager {

    public static final String TAG = BatchDownloaderManager.class.getSimpleName();
    private static final String FROM_PAGE = "batchDownload";

    public interface ITaskOperationListener {
        void onTaskEnqueued(List<DownloadTask> list);

        void onTaskAlreadyExist(List<DownloadTask> existList);

        void onTaskCleared(int bookId, int chapterId);

        void onAllTaskCleared(ArrayList<DownloadTask> currTaskList);
    }

    public interface IBookTimeStampUpdateListener {
        void onTimeStampUpdated();

        void onTimeStampUpdateFailed();
    }

    /**
     * volatile together with the second null check inside the lock means only one instance is
     * created, even if several threads call this at once.
     */
    private static volatile BatchDownloaderManager sInstance;

    private final ArrayList<DownloadTask> mTaskList = new ArrayList<>();
    /**
     * Copy-on-write lists let the notify loops iterate while other threads add or remove
     * observers.
     */
    private final CopyOnWriteArrayList<PluginRely.OnDownloadStateChangedListener> mDownloadObservers = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ITaskOperationListener> mTaskObservers = new CopyOnWriteArrayList<>();
    private DownloadTask mRunningTask;
    private OkHttpClient mClient;

    public static BatchDownloaderManager instance() {
        if (sInstance == null) {
            synchronized (BatchDownloaderManager.class) {
                if (sInstance == null) {
                    sInstance = new BatchDownloaderManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Null and already-registered listeners are ignored, so each listener gets each event at most
     * once.
     */
    public void addDownloadObserver(PluginRely.OnDownloadStateChangedListener listener) {
        if (listener != null && !mDownloadObservers.contains(listener)) {
            mDownloadObservers.add(listener);
        }
    }

    public void removeDownloadObserver(PluginRely.OnDownloadStateChangedListener listener) {
        mDownloadObservers.remove(listener);
    }

    public void addTaskEnqueuObserver(ITaskOperationListener listener) {
        if (listener != null && !mTaskObservers.contains(listener)) {
            mTaskObservers.add(listener);
        }
    }

    public void removeTaskEnqueuObserver(ITaskOperationListener listener) {
        mTaskObservers.remove(listener);
    }

    /**
     * Returns a copy, so callers can iterate it while downloads change the queue.
     */
    public synchronized ArrayList<DownloadTask> getTaskList() {
        return new ArrayList<>(mTaskList);
    }

    /**
     * 队列中还未下载完成的任务数
     */
    public synchronized int getNoneFinishTaskCount() {
        // Finished tasks are removed from the list in download. The FINISH check only matters for
        // a task still marked FINISH in the list.
        int count = 0;
        for (DownloadTask task : mTaskList) {
            if (task.mStatus != DownloadStatus.FINISH) {
                count++;
            }
        }
        return count;
    }

    public boolean isDownloaded(int bookId, int chapterId, int type) {
        // An unknown type gives no processor, so the chapter counts as not downloaded. An
        // exception from the file manager also gives false.
        Processor processor = ProcesserFactory.createProcesser(type, bookId);
        if (processor == null) {
            return false;
        }
        try {
            return processor.getFileManager().isDownloaded(bookId, chapterId);
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    private boolean checkNetwork() {
        // Shows an error toast and refuses to go on when no network type is known.
        if (Device.getNetType() == DeviceInfor.NET_UNKNOW) {
            PluginRely.showToast(R.string.tip_net_error);
            return false;
        }
        return true;
    }

    /**
     * 购买选中的未购章节，成功后把列表中选中且可下载（已购或刚买下）的章节加入下载队列
     */
    public void multiFeeWithCheckNetwork(final Processor processor, final ArrayList<Integer> toBuyIdList, final List<? extends DownloadData> chapterList) {
        if (!checkNetwork()) {
            return;
        }
        // The purchase runs first. Chapters are only queued from the success callback.
        processor.fee(true, toBuyIdList, FROM_PAGE, 0, new VoiceActionCallback<FeeResponse>() {
            @Override
            public void onActionSuccess(FeeResponse data) {
                List<DownloadTask> tasks = new ArrayList<>();
                for (DownloadData chapter : chapterList) {
                    // Only chapters with checked status 1 are queued. A chapter whose id is in
                    // toBuyIdList is marked owned first.
                    if (chapter.getCheckedStatus() != 1) {
                        continue;
                    }
                    if (toBuyIdList.contains(chapter.getChapterId())) {
                        chapter.setAsset(true);
                    }
                    DownloadTask task = new DownloadTask(chapter.getBookId(), chapter.getBookName(), chapter.getChapterId(),
                            chapter.getChapterName(), chapter.getType());
                    task.isBatchTask = true;
                    tasks.add(task);
                }
                startDownloadListWithCheckNetwork(tasks);
            }

            @Override
            public void onActionFailed(FeeResponse data) {
                notifyCancelFee(data);
            }

            @Override
            public void onActionCancel(FeeResponse data) {
                notifyCancelFee(data);
            }
        });
    }

    private void notifyCancelFee(FeeResponse data) {
        // Reports only the first chapter id of the response. It uses 0 for the chapter when the
        // list is missing or empty, and 0 for the book when data is null.
        int chapterId = data != null && data.mChapterIds != null && !data.mChapterIds.isEmpty() ? data.mChapterIds.get(0) : 0;
        for (PluginRely.OnDownloadStateChangedListener l : mDownloadObservers) {
            l.onCancelFee(data == null ? 0 : data.mBookId, chapterId);
        }
    }

    public void startDownloadListWithCheckNetwork(List<DownloadTask> list) {
        // A null or empty list, or no network, returns before anything is queued or scheduled.
        if (list == null || list.isEmpty() || !checkNetwork()) {
            return;
        }
        List<DownloadTask> added = new ArrayList<>();
        List<DownloadTask> exist = new ArrayList<>();
        // Duplicate detection and insertion happen under one lock, so two calls cannot both add
        // the same book and chapter.
        synchronized (this) {
            for (DownloadTask task : list) {
                DownloadTask existing = findTask(task.mBookId, task.mChapterId);
                if (existing != null) {
                    // A FAILED task already in the queue is set back to WAITING, which lets a
                    // retry use the existing entry. Tasks in any other state are left alone.
                    if (existing.mStatus == DownloadStatus.FAILED) {
                        existing.mStatus = DownloadStatus.WAITING;
                    }
                    // The incoming object is reported, not the queued one.
                    exist.add(task);
                } else {
                    task.mStatus = DownloadStatus.WAITING;
                    mTaskList.add(task);
                    added.add(task);
                }
            }
        }
        // Observers hear about the batch once through onTaskEnqueued, then once per new task
        // through onWait.
        if (!added.isEmpty()) {
            for (ITaskOperationListener l : mTaskObservers) {
                l.onTaskEnqueued(added);
            }
            for (DownloadTask task : added) {
                for (PluginRely.OnDownloadStateChangedListener l : mDownloadObservers) {
                    l.onWait(task.mBookId, task.mChapterId);
                }
            }
        }
        if (!exist.isEmpty()) {
            for (ITaskOperationListener l : mTaskObservers) {
                l.onTaskAlreadyExist(exist);
            }
        }
        // Runs even when nothing new was added, so a failed task set back to WAITING above is
        // picked up.
        scheduleNext();
    }

    /**
     * Callers must hold the lock. Lookup is a linear scan by book and chapter id.
     */
    private DownloadTask findTask(int bookId, int chapterId) {
        for (DownloadTask task : mTaskList) {
            if (task.isSame(bookId, chapterId)) {
                return task;
            }
        }
        return null;
    }

    /**
     * 移除一个任务（下载中的任务在当前块写完后停止）
     */
    public void clearTask(int bookId, int chapterId) {
        DownloadTask task;
        synchronized (this) {
            task = findTask(bookId, chapterId);
            if (task == null) {
                return;
            }
            // Removing a running task does not stop it directly. The read loop in download sees it
            // is gone and stops.
            mTaskList.remove(task);
        }
        for (ITaskOperationListener l : mTaskObservers) {
            l.onTaskCleared(bookId, chapterId);
        }
    }

    public void clearAllTask() {
        ArrayList<DownloadTask> cleared;
        synchronized (this) {
            cleared = new ArrayList<>(mTaskList);
            // mRunningTask is not touched here. The running download notices the removal itself
            // and clears it.
            mTaskList.clear();
        }
        for (ITaskOperationListener l : mTaskObservers) {
            l.onAllTaskCleared(cleared);
        }
    }

    /**
     * Gate: while one task runs, nothing else starts. It is called again each time a task ends or
     * is cancelled.
     */
    private synchronized void scheduleNext() {
        if (mRunningTask != null) {
            return;
        }
        // Tasks start in the order they were added. FAILED and FINISH entries are skipped.
        for (DownloadTask task : mTaskList) {
            if (task.mStatus == DownloadStatus.WAITING) {
                mRunningTask = task;
                break;
            }
        }
        if (mRunningTask == null) {
            return;
        }
        final DownloadTask task = mRunningTask;
        final Processor processor = ProcesserFactory.createProcesser(task.mReqType, task.mBookId);
        if (processor == null) {
            // With no processor the task is failed at once. onTaskError then schedules the next
            // task, re-entering this lock on the same thread.
            onTaskError(task, new IllegalArgumentException("reqType " + task.mReqType));
            return;
        }
        task.mStatus = DownloadStatus.DOWNLOADING;
        for (PluginRely.OnDownloadStateChangedListener l : mDownloadObservers) {
            l.onLoadTasker(task.mBookId, task.mChapterId);
        }
        // The download address comes from the fee request of the chapter (already owned or free).
        processor.fee(true, task.mChapterId, FROM_PAGE, 0, new VoiceActionCallback<FeeResponse>() {
            @Override
            public void onActionSuccess(final FeeResponse data) {
                // The callback only starts the thread. Network and file I/O for the task run on
                // that new thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        download(processor, task, data.mDownloadUrl);
                    }
                }).start();
            }

            @Override
            public void onActionFailed(FeeResponse data) {
                onTaskError(task, data == null ? null : data.mError);
            }

            @Override
            public void onActionCancel(FeeResponse data) {
                // A cancelled purchase removes the task completely, unlike a failure, which leaves
                // it in the queue as FAILED.
                synchronized (BatchDownloaderManager.this) {
                    mTaskList.remove(task);
                    mRunningTask = null;
                }
                for (PluginRely.OnDownloadStateChangedListener l : mDownloadObservers) {
                    l.onCancelFee(task.mBookId, task.mChapterId);
                }
                scheduleNext();
            }
        });
    }

    private void download(Processor processor, DownloadTask task, String url) {
        IStoragePath path = processor.getStroageManager();
        String bid = String.valueOf(task.mBookId);
        // Data goes to the temporary path first and is only renamed to the resource path when
        // complete. A partial file never sits at the final path.
        File temp = new File(path.getResourceTempPath(bid, task.mChapterId));
        File target = new File(path.getResourcePath(bid, task.mChapterId));
        for (PluginRely.OnDownloadStateChangedListener l : mDownloadObservers) {
            l.onStart(task.mBookId, task.mChapterId);
        }
        try {
            // The client is created once, on the first download, and reused.
            if (mClient == null) {
                mClient = new OkHttpClient();
            }
            Response response = mClient.newCall(new Request.Builder().url(url).build()).execute();
            try {
                // A non-2xx status or an empty body is turned into an IOException, so it follows
                // the same error path as network failures.
                if (!response.isSuccessful() || response.body() == null) {
                    throw new java.io.IOException("HTTP " + response.code());
                }
                // contentLength is -1 when the server does not send it. Progress then stays at 0
                // until completion.
                long total = response.body().contentLength();
                if (temp.getParentFile() != null) {
                    temp.getParentFile().mkdirs();
                }
                InputStream in = response.body().byteStream();
                FileOutputStream out = new FileOutputStream(temp);
                try {
                    byte[] buf = new byte[8192];
                    long done = 0;
                    int lastPercent = -1;
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        synchronized (this) {
                            // Checked before each chunk is written. After clearTask or
                            // clearAllTask, the loop stops at the next read.
                            if (!mTaskList.contains(task)) {
                                break;
                            }
                        }
                        out.write(buf, 0, n);
                        done += n;
                        // For example, with 2,000,000 bytes in total and 500,000 done, percent is
                        // 25. Observers are only told when the whole percentage changes, so at
                        // most about 101 progress calls are made.
                        int percent = total > 0 ? (int) (done * 100 / total) : 0;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            task.mPercent = percent;
                            for (PluginRely.OnDownloadStateChangedListener l : mDownloadObservers) {
                                l.onProgressChanged(task.mBookId, task.mChapterId, percent);
                            }
                        }
                    }
                } finally {
                    out.close();
                }
            } finally {
                response.close();
            }
            boolean cleared;
            synchronized (this) {
                cleared = !mTaskList.contains(task);
            }
            // A cleared task leaves no file behind: the temporary file is deleted, and observers
            // get onStop instead of onCompleted.
            if (cleared) {
                temp.delete();
                synchronized (this) {
                    mRunningTask = null;
                }
                for (PluginRely.OnDownloadStateChangedListener l : mDownloadObservers) {
                    l.onStop(task.mBookId, task.mChapterId);
                }
            } else {
                if (target.getParentFile() != null) {
                    target.getParentFile().mkdirs();
                }
                // A failed rename throws into the catch below. That deletes the temporary file and
                // marks the task FAILED.
                if (!temp.renameTo(target)) {
                    throw new java.io.IOException("rename " + temp);
                }
                synchronized (this) {
                    task.mStatus = DownloadStatus.FINISH;
                    task.mPercent = 100;
                    // A completed task leaves the queue at once. Only its FINISH status and 100
                    // percent stay on the object.
                    mTaskList.remove(task);
                    mRunningTask = null;
                }
                for (PluginRely.OnDownloadStateChangedListener l : mDownloadObservers) {
                    l.onCompleted(task.mBookId, task.mChapterId);
                }
            }
        } catch (Exception e) {
            // Any failure, including HTTP errors and a failed rename, removes the partial
            // temporary file before reporting.
            temp.delete();
            onTaskError(task, e);
            return;
        }
        scheduleNext();
    }

    private void onTaskError(DownloadTask task, Exception e) {
        LOG.E(TAG, "download failed " + task.mBookId + "/" + task.mChapterId);
        synchronized (this) {
            task.mStatus = DownloadStatus.FAILED;
            // The slot is only freed if this task holds it. A failed task stays in the list as
            // FAILED until it is re-added or cleared.
            if (mRunningTask == task) {
                mRunningTask = null;
            }
        }
        for (PluginRely.OnDownloadStateChangedListener l : mDownloadObservers) {
            l.onError(task.mBookId, task.mChapterId, e);
        }
        // The queue goes on with the next WAITING task after an error.
        scheduleNext();
    }
}
