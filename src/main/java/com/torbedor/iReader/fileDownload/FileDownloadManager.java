/*
 * Keeps one process-wide queue and drives a Download for each running task. add() stores a task,
 * and start() either runs it or marks it waiting. run() wires the Download's callbacks to
 * notifyUI() and onTaskEnd(). onTaskEnd(), pause() and cancel() free slots and call
 * startWaiting(), which starts waiting tasks in the order they were added. Every public mutator
 * locks the singleton, and UI events are posted to the main thread. Each change rewrites the whole
 * queue to SPHelper through save(), and the constructor's load() rebuilds it.
 */
package com.torbedor.iReader.fileDownload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 皮肤、字体、安装包、插件等文件的下载队列。下载项以保存路径为键，可断点续传；
 * 同时运行的任务数有上限，其余排队(状态 3)。下载项保存在 SPHelper 中，重启后可继续。
 */
public class FileDownloadManager
{
    private static final String TAG = "FileDownloadManager";
    private static final String KEY_TASKS = "FileDownloadManagerTasks";
    private static final String J_PATH = "Path";

    /**
     * Checked by start() and startWaiting() against mRunning.size().
     */
    public static final int MAX_RUN_COUNT = 3;

    private static volatile FileDownloadManager sInstance;

    /**
     * Holds every task the queue knows, keyed by save path. Insertion order decides which waiting
     * task starts first and the order of the saved JSON array.
     */
    private final LinkedHashMap<String, DownloadTask> mTasks = new LinkedHashMap<String, DownloadTask>();
    /**
     * Holds only tasks with a live Download; a key here means "running" to add(), start() and
     * startWaiting(). Entries leave through pause(), cancel(), onTaskEnd() and onQuit().
     */
    private final HashMap<String, Download> mRunning = new HashMap<String, Download>();
    private UIDownloadListener mUIListener;
    /**
     * Posts listener calls to the UI thread, whichever thread a Download reports on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private FileDownloadManager()
    {
        // Restores the persisted tasks before the instance is published; running or waiting ones
        // come back paused.
        load();
    }

    public static FileDownloadManager getInstance()
    {
        // Double-checked locking on the volatile field, so only the first caller builds the
        // instance.
        if (sInstance == null)
        {
            synchronized (FileDownloadManager.class)
            {
                if (sInstance == null)
                {
                    sInstance = new FileDownloadManager();
                    // Installed once at creation; setUIDownloadListener() may replace it later.
                    sInstance.mUIListener = new FileDownloadImpl();
                }
            }
        }
        return sInstance;
    }

    public void setUIDownloadListener(UIDownloadListener listener)
    {
        mUIListener = listener;
    }

    /**
     * 加入或更新一个下载项；已在下载的保持运行
     */
    public synchronized void add(FileDownloadInfor property)
    {
        // Null entries and entries without a path are dropped, because the path is the map key.
        if (property == null || TextUtils.isEmpty(property.getFilePath()))
        {
            return;
        }
        DownloadTask task;
        if (property instanceof DownloadTask)
        {
            task = (DownloadTask) property;
            // A DownloadTask passed back in is reused after applyInfo(); any other info is wrapped
            // in a new task.
            task.applyInfo();
        } else
        {
            task = new DownloadTask(property);
        }
        String key = task.getFilePath();
        DownloadTask old = mTasks.get(key);
        // A running task object is kept, because its Download listener holds that exact object.
        // Replacing it would send progress to an object the queue no longer holds, so only the
        // descriptive fields are copied over.
        if (old != null && old != task && mRunning.containsKey(key))
        {
            // 正在下载的任务只更新描述信息
            old.switchValue(task);
            task = old;
        }
        // Putting an existing key keeps its original position in the LinkedHashMap.
        mTasks.put(key, task);
        task.syncInfo();
        save();
    }

    public synchronized DownloadTask getTask(String filePath)
    {
        return filePath == null ? null : mTasks.get(filePath);
    }

    public synchronized FileDownloadInfor getProperty(String filePath)
    {
        return getTask(filePath);
    }

    public synchronized ArrayList<FileDownloadInfor> getFilePropertys(int type)
    {
        ArrayList<FileDownloadInfor> list = new ArrayList<FileDownloadInfor>();
        for (DownloadTask task : mTasks.values())
        {
            // Builds a new list, but it holds the live task objects.
            if (task.mType == type)
            {
                list.add(task);
            }
        }
        return list;
    }

    public synchronized ArrayList<FileDownloadInfor> getFileAutoDownloadPropertys(int type)
    {
        ArrayList<FileDownloadInfor> list = new ArrayList<FileDownloadInfor>();
        for (DownloadTask task : mTasks.values())
        {
            if (task.mType == type && task.mAutoDownload)
            {
                list.add(task);
            }
        }
        return list;
    }

    /**
     * 当前阅读字体(中文 10 / 英文 7)对应的下载项
     */
    public synchronized FileDownloadInfor getCurrentFontInfo(int type)
    {
        Config_Read config = ConfigMgr.getInstance().getReadConfig();
        String fontName = type == FileDownloadInfor.PROPERTY_TYPE_FONT_EN ? config.mFontEnFamily : config.mFontFamily;
        if (TextUtils.isEmpty(fontName))
        {
            return null;
        }
        for (DownloadTask task : mTasks.values())
        {
            // The first task in insertion order whose show name equals the configured family wins.
            if (task.mType == type && fontName.equals(task.mShowName))
            {
                return task;
            }
        }
        return null;
    }

    public synchronized void start(String filePath)
    {
        DownloadTask task = mTasks.get(filePath);
        // An unknown path or an already running task leaves everything unchanged.
        if (task == null || mRunning.containsKey(filePath))
        {
            return;
        }
        // Example: with three downloads running, a fourth start() marks that task waiting and
        // notifies with 4. It runs later, when a slot freed by onTaskEnd(), pause() or cancel()
        // reaches startWaiting().
        if (mRunning.size() >= MAX_RUN_COUNT)
        {
            task.mDownload_INFO.downloadStatus = Download.STATUS_WAIT;
            notifyUI(task, 4);
            return;
        }
        run(task);
    }

    /**
     * Called only from the synchronized start() and from startWaiting(), whose callers are
     * synchronized too, so mRunning changes under the instance lock.
     */
    private void run(final DownloadTask task)
    {
        final String key = task.getFilePath();
        File parent = new File(key).getParentFile();
        if (parent != null)
        {
            FILE.createDir(parent.getAbsolutePath() + File.separator);
        }
        final Download download = new Download();
        download.init(task.mDownload_INFO);
        download.addDownloadListener(new Download.DownloadListener()
        {
            // Each callback ends by notifying the UI. Only finish and error release the slot here,
            // because pause() and cancel() remove the entry themselves.
            @Override
            public void onRecv(DOWNLOAD_INFO downInfo)
            {
                notifyUI(task, 3);
            }

            @Override
            public void onFinish()
            {
                // Sizes are reread from the finished file. When no total was known (zero or less),
                // the file size becomes the total; for example, total 0 and a 5000-byte file give
                // 5000/5000 and percentage 1.
                task.mDownload_INFO.fileCurrSize = (int) FILE.getSize(key);
                if (task.mDownload_INFO.fileTotalSize <= 0)
                {
                    task.mDownload_INFO.fileTotalSize = task.mDownload_INFO.fileCurrSize;
                }
                task.mDownload_INFO.mPercentage = 1;
                onTaskEnd(key, download);
                notifyUI(task, 4);
            }

            @Override
            public void onPause()
            {
                notifyUI(task, 4);
            }

            @Override
            public void onCancel()
            {
                notifyUI(task, 5);
            }

            @Override
            public void onError(String msg)
            {
                LOG.E(TAG, "download error " + key + " " + msg);
                onTaskEnd(key, download);
                notifyUI(task, 1);
            }
        });
        // The Download is registered before it starts, so a callback arriving during
        // download.start() still finds it in onTaskEnd().
        mRunning.put(key, download);
        task.mStartDownloadTime = System.currentTimeMillis();
        download.start();
        notifyUI(task, 4);
    }

    private synchronized void onTaskEnd(String key, Download download)
    {
        // The entry is removed only if the map still holds this very Download. After a pause and
        // restart of the same path, a late callback from the old Download must not drop the new
        // one.
        if (mRunning.get(key) == download)
        {
            mRunning.remove(key);
        }
        save();
        // The freed slot goes straight to the next waiting task.
        startWaiting();
    }

    private void startWaiting()
    {
        // Waiting tasks are gathered first, then started in map order until MAX_RUN_COUNT is
        // reached. Example: with one slot free and waiting tasks A then B, only A starts.
        Iterator<DownloadTask> it = mTasks.values().iterator();
        ArrayList<DownloadTask> waiting = new ArrayList<DownloadTask>();
        while (it.hasNext())
        {
            DownloadTask t = it.next();
            if (t.mDownload_INFO.downloadStatus == Download.STATUS_WAIT && !mRunning.containsKey(t.getFilePath()))
            {
                waiting.add(t);
            }
        }
        for (DownloadTask t : waiting)
        {
            if (mRunning.size() >= MAX_RUN_COUNT)
            {
                break;
            }
            run(t);
        }
    }

    public synchronized void pause(String filePath)
    {
        DownloadTask task = mTasks.get(filePath);
        if (task == null)
        {
            return;
        }
        // A running task is stopped through its Download, whose onPause callback notifies the UI.
        // A waiting or idle task is marked paused here, so startWaiting() skips it.
        Download download = mRunning.remove(filePath);
        if (download != null)
        {
            download.pause();
        } else
        {
            task.mDownload_INFO.downloadStatus = Download.STATUS_PAUSE;
            notifyUI(task, 4);
        }
        save();
        startWaiting();
    }

    public void cancel(String filePath, boolean deleteFile)
    {
        cancel(filePath, deleteFile, true);
    }

    /**
     * 取消并移出队列；deleteFile 时删除已下载的临时文件，notify 时通知界面
     */
    public synchronized void cancel(String filePath, boolean deleteFile, boolean notify)
    {
        // The task leaves both maps before its Download is stopped, so a later callback from that
        // Download finds nothing to remove.
        DownloadTask task = mTasks.remove(filePath);
        Download download = mRunning.remove(filePath);
        if (download != null)
        {
            download.cancelDownload();
        }
        if (task != null)
        {
            if (deleteFile)
            {
                // Only the temporary file is deleted; the file at the task path is not touched
                // here.
                FILE.delete(task.mDownload_INFO.mTmpFilePath);
            }
            // Cleared so that anyone still holding the task object sees its download state
            // emptied.
            task.mDownload_INFO.reset();
            if (notify)
            {
                notifyUI(task, 5);
            }
        }
        save();
        startWaiting();
    }

    /**
     * 点击切换: 下载中或排队中的暂停，其余的开始
     */
    public synchronized void changeStatus(String filePath)
    {
        DownloadTask task = mTasks.get(filePath);
        if (task == null)
        {
            return;
        }
        int status = task.mDownload_INFO.downloadStatus;
        // Running or waiting tasks pause, finished tasks are ignored, and every other status goes
        // through start().
        if (status == Download.STATUS_RUN || status == Download.STATUS_WAIT)
        {
            pause(filePath);
        } else if (status != Download.STATUS_FINISH)
        {
            start(filePath);
        }
    }

    public synchronized void saveTask(String filePath)
    {
        // An unknown path skips the write; a known one rewrites the whole queue, not just that
        // task.
        if (mTasks.containsKey(filePath))
        {
            save();
        }
    }

    /**
     * 退出时暂停所有下载并保存
     */
    public synchronized void onQuit(Context context)
    {
        // Each running Download is told to wait, and its task is stored as paused. The UI gets no
        // event here.
        for (Map.Entry<String, Download> entry : mRunning.entrySet())
        {
            entry.getValue().waiting();
            DownloadTask task = mTasks.get(entry.getKey());
            if (task != null)
            {
                task.mDownload_INFO.downloadStatus = Download.STATUS_PAUSE;
            }
        }
        mRunning.clear();
        save();
    }

    /**
     * ext follows UIDownloadListener: 1 error, 3 progress, 4 status change, 5 cancel. syncInfo()
     * runs on the caller's thread before posting.
     */
    private void notifyUI(final DownloadTask task, final int ext)
    {
        task.syncInfo();
        // Read once, so a listener swapped in while this event is queued does not receive it.
        final UIDownloadListener listener = mUIListener;
        if (listener == null)
        {
            return;
        }
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onUIEvent(task, ext);
            }
        });
    }

    /**
     * Writes the map as one JSON array string under KEY_TASKS. Tasks whose toJSONObject() returns
     * null are left out, and J_PATH is added so load() can rebuild the key.
     */
    private synchronized void save()
    {
        JSONArray arr = new JSONArray();
        for (DownloadTask task : mTasks.values())
        {
            JSONObject obj = task.toJSONObject();
            if (obj == null)
            {
                continue;
            }
            try
            {
                obj.put(J_PATH, task.getFilePath());
                arr.put(obj);
            } catch (Exception e)
            {
                LOG.e(e);
            }
        }
        SPHelper.getInstance().setString(KEY_TASKS, arr.toString());
    }

    private void load()
    {
        String str = SPHelper.getInstance().getString(KEY_TASKS, "");
        if (TextUtils.isEmpty(str))
        {
            return;
        }
        try
        {
            JSONArray arr = new JSONArray(str);
            for (int i = 0; i < arr.length(); i++)
            {
                JSONObject obj = arr.getJSONObject(i);
                // A record without the base object throws, ending the loop: earlier records are
                // kept and later ones lost. Records with an empty path are skipped.
                JSONObject base = obj.getJSONObject(FileDownloadInfor.J_BASE);
                String path = obj.optString(J_PATH, "");
                if (TextUtils.isEmpty(path))
                {
                    continue;
                }
                FileInforExt ext = new FileInforExt(obj.optJSONObject(FileDownloadInfor.J_EXT));
                FileDownloadInfor info = new FileDownloadInfor(base.getInt(FileDownloadInfor.J_DOWNLOAD_FILETYPE), path,
                        base.optInt(FileDownloadInfor.J_DOWNLOAD_FILESIZE, 0), base.optString(FileDownloadInfor.J_DOWNLOAD_URL, ""),
                        base.optString(FileDownloadInfor.J_DOWNLOAD_ICON_URL, ""), base.optString(FileDownloadInfor.J_DOWNLOAD_FILENAME, ""),
                        base.optString(FileDownloadInfor.J_DOWNLOAD_SHOWSIZE, ""), base.optString(FileDownloadInfor.J_DOWNLOAD_APPLYVER, ""),
                        base.optString(FileDownloadInfor.J_DOWNLOAD_CRC, ""), base.optString(FileDownloadInfor.J_DOWNLOAD_INTRO, ""),
                        base.optDouble(FileDownloadInfor.J_DOWNLOAD_VER, 0), base.optString(FileDownloadInfor.J_DOWNLOAD_SHOWNAME, ""),
                        base.optBoolean(FileDownloadInfor.J_DOWNLOAD_ISRANGE, true), ext,
                        base.optString(FileDownloadInfor.J_CATEGORY, ""), base.optString(FileDownloadInfor.J_PREVIEW_IMG, ""));
                // Set true when the stored value is 1 or missing.
                info.mShowStatus = base.optInt(FileDownloadInfor.J_DOWNLOAD_SHOW_STATUS, 1) == 1;
                int status = base.optInt(FileDownloadInfor.J_DOWNLOAD_DOWNLOADSTATUS, 0);
                // 上次退出时未完成的任务都按暂停恢复
                if (status == Download.STATUS_RUN || status == Download.STATUS_WAIT)
                {
                    status = Download.STATUS_PAUSE;
                }
                info.mDownload_INFO.downloadStatus = status;
                // Current and downloaded sizes come from the temp file on disk, not from saved
                // numbers, so the progress shown matches what was actually written.
                info.mDownload_INFO.fileCurrSize = (int) FILE.getSize(info.mDownload_INFO.mTmpFilePath);
                info.mDownload_INFO.downloadSize = info.mDownload_INFO.fileCurrSize;
                info.mDownload_INFO.mPercentage = DOWNLOAD_INFO.createProgress(info.mDownload_INFO.fileTotalSize,
                        info.mDownload_INFO.fileCurrSize);
                DownloadTask task = new DownloadTask(info);
                mTasks.put(path, task);
            }
        } catch (Exception e)
        {
            LOG.e(e);
        }
    }
}
