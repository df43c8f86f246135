/*
 * Downloads one file of a serialized epub book to a given path, reusing a Download the shared
 * SerializedEpubDownloadManager already holds for that path when there is one. The constructor
 * checks its arguments and creates the book's directories. execute builds or reuses the Download,
 * attaches a listener, and then starts it, sets it waiting, or hands it to the manager as a common
 * task. The listener turns cancel, error and finish into task failure or completion and forwards
 * progress to the main thread. cancel, pause and resume pass through to the current Download.
 */
package com.torbedor.iReader.core.serializedEpub.task;

import android.os.Bundle;
import android.os.Message;

import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubDownloadManager;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubUtils;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;

public final class DownloadTask extends ReadOrderTask {
    /**
     * This field is replaced on every execute, and the callbacks remove whichever listener it
     * holds at the moment they run.
     */
    private Download.DownloadListener mDownloadListener;
    private Download mDownload;

    private String mDownloadUrl;
    private String mFilePathName;
    private String mFileType;
    private int mBookId;
    private boolean mEnableSwithCdn;

    private SerializedEpubDownloadManager mDownloadManager;

    public DownloadTask(int bookId, String downloadUrl, String filePathName) {
        this(bookId, downloadUrl, filePathName, false, null);
    }

    /**
     * 支持cdn和文件类型的下载
     */
    public DownloadTask(int bookId, String downloadUrl, String filePathName, boolean enableSwithCdn, String fileType) {
        // Rejects a bookId of 0 or less and a null or empty URL or path at construction, so
        // execute never has to check them.
        if (bookId <= 0 || STR.isEmptyNull(downloadUrl) || STR.isEmptyNull(filePathName)) {
            throw new RuntimeException("bookId or downloadUrl or filePathName can not be null");
        }

        AccountHandler.tryFixAccount();

        mEnableSwithCdn = enableSwithCdn;
        mFileType = fileType;

        mBookId = bookId;
        // The URL is extended once, here, so both getKey and the Download use the appended form.
        mDownloadUrl = URL.appendURLParam(downloadUrl);
        mFilePathName = filePathName;

        mDownloadManager = ReadOrderTaskManager.getInstance().getDownloadManager();

        FILE.createDir(PATH.getSerializedEpubBookDir(mBookId));
        FILE.createDir(PATH.getSerializedEpubBookResDir(mBookId));
    }

    @Override
    protected String getKey() {
        return "DownloadTask_" + mBookId + "_" + mFilePathName + "_" + mDownloadUrl;
    }

    @Override
    protected int getBookId() {
        return mBookId;
    }

    @Override
    public void execute() {
        super.execute();
        if (mDownload != null) {    // 确保上次的下载已取消
            mDownload.cancel();
        }
        // A net type of -1 fails the task at once, without touching the manager or any Download.
        if (Device.getNetType() == -1) {
            notifyTaskFail("HTTP.NET_TYPE_INVALID");
        } else {
            mDownload = mDownloadManager.get(mFilePathName);
            if (mDownload == null) {
                mDownload = mDownloadManager.getCommonTask(mFilePathName);
                if (mDownload == null) {
                    mDownload = new Download();
                    mDownload.init(mDownloadUrl, mFilePathName, 0, true, false);
                    mDownload.enableSwitchCdn(mEnableSwithCdn);
                    mDownload.setFileType(mFileType);
                }
            }
            mDownloadListener = new Download.DownloadListener() {
                @Override
                public void onCancel() {
                    // Cancel, error and finish each drop the common task and detach this listener
                    // before notifying, so the Download keeps no callback into this task
                    // afterwards.
                    mDownloadManager.removeCommonTask(mFilePathName);
                    mDownload.removeDownloadListener(mDownloadListener);

                    notifyTaskFail("DownloadListener.onCancel");
                    LOG.E("SERIALIZEDEPUB", "SerializedEpubDownloadManager onCancel ::" + mFilePathName);
                }

                @Override
                public void onPause() {
                    // 仅当下载管理器中有该任务且存在极速下载任务时才算失败
                    if (mDownloadManager.isHaveTask(mFilePathName)) {
                        if (ReadOrderTaskManager.getInstance().hasTask(SerializedEpubUtils.getPackDownloadFastTaskKey(String.valueOf
                                (mBookId)))) {
                            notifyTaskFail("DownloadListener.onPause");
                        }
                    }
                    // In every other case the pause is only logged, and the task reports neither
                    // success nor failure.
                    LOG.E("SERIALIZEDEPUB", "SerializedEpubDownloadManager onPause ::" + mFilePathName);
                }

                @Override
                public void onError(String error) {
                    mDownloadManager.removeCommonTask(mFilePathName);
                    mDownload.removeDownloadListener(mDownloadListener);

                    notifyTaskFail("DownloadListener.onError," + error);
                    LOG.E("SERIALIZEDEPUB", "SerializedEpubDownloadManager onError ::" + mFilePathName);
                }

                @Override
                public void onFinish() {
                    mDownloadManager.removeCommonTask(mFilePathName);
                    mDownload.removeDownloadListener(mDownloadListener);

                    notifyTaskFinish();
                    LOG.D("SERIALIZEDEPUB", "SerializedEpubDownloadManager onFinish ::" + mFilePathName);
                }

                @Override
                public void onRecv(DOWNLOAD_INFO info) {
                    Message msg = new Message();
                    msg.what = 121;  //通知主线程更新下载进度
                    Bundle bundle = new Bundle();
                    // Progress travels as a Serializable under the key downloadInfo, which the
                    // receiver of message 121 must read back.
                    bundle.putSerializable("downloadInfo", info);
                    msg.setData(bundle);
                    APP.sendMessage(msg);
                }

            };

            mDownload.addDownloadListener(mDownloadListener);
            // When the manager owns this path and the run limit is reached, the Download is set
            // waiting unless it is already the running task, in which case nothing is called. For
            // example, with a limit of 2 and two tasks running, a different Download waits. Below
            // the limit it starts. When the manager does not own the path, it starts the Download
            // as a common task.
            if (mDownloadManager.isHaveTask(mFilePathName)) {
                if (mDownloadManager.getRunTaskCount() >= mDownloadManager.getMAXExecNum()) {
                    if (mDownloadManager.getRunTask() != mDownload) {
                        mDownload.waiting();
                    }
                } else {
                    mDownload.start();
                }
            } else {
                mDownloadManager.startCommonTask(mFilePathName, mDownload);
            }
        }
    }

    @Override
    public void cancel() {
        // Each control method runs the base bookkeeping first and then forwards to the current
        // Download, if execute has created one.
        super.cancel();
        if (mDownload != null) {
            mDownload.cancel();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (mDownload != null) {
            mDownload.pause();
        }
    }

    @Override
    public void resume() {
        super.resume();
        if (mDownload != null) {
            // Resume calls reStart on the existing Download instead of running execute again, so
            // the network check and listener setup are skipped.
            mDownload.reStart();
        }
    }
}
