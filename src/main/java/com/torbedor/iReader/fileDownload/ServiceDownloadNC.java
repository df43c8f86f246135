/*
 * While the service runs, it shows or removes one status-bar notification per download path, in
 * answer to two broadcasts. Each notification is keyed by the path's hash code, so an add for the
 * same path replaces its notification and a cancel removes it. The content is read from the
 * FileDownloadManager task when the broadcast arrives.
 */
package com.torbedor.iReader.fileDownload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.torbedor.iReader.core.download.Download;

/**
 * 安装包下载的通知栏提示: FileDownloadImpl 在下载开始/结束时发出
 * com.torbedor.iReader.download.add / cancel 广播(extra filePath)
 */
public class ServiceDownloadNC extends Service
{
    public static final String ACTION_ADD = "com.torbedor.iReader.download.add";
    public static final String ACTION_CANCEL = "com.torbedor.iReader.download.cancel";

    /**
     * Registered in onCreate() and unregistered in onDestroy(), so broadcasts are heard only while
     * the service lives.
     */
    private BroadcastReceiver mReceiver;

    @Override
    public void onCreate()
    {
        super.onCreate();
        mReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String filePath = intent.getStringExtra("filePath");
                // A broadcast without a filePath is ignored.
                if (filePath == null)
                {
                    return;
                }
                // The filter admits only the two actions, so anything other than ACTION_ADD is
                // treated as a cancel.
                if (ACTION_ADD.equals(intent.getAction()))
                {
                    showNotification(filePath);
                } else
                {
                    cancelNotification(filePath);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ADD);
        filter.addAction(ACTION_CANCEL);
        registerReceiver(mReceiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Binding returns nothing; the service works only when started.
        return null;
    }

    @Override
    public void onDestroy()
    {
        if (mReceiver != null)
        {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onDestroy();
    }

    private void showNotification(String filePath)
    {
        // A path the manager does not know shows nothing.
        FileDownloadInfor info = FileDownloadManager.getInstance().getProperty(filePath);
        if (info == null)
        {
            return;
        }
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null)
        {
            return;
        }
        // Progress is the fraction times 100, e.g. 0.42 → 42 of 100. The notification is ongoing
        // only while the status is STATUS_RUN.
        Notification.Builder builder = new Notification.Builder(this)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(info.mShowName)
                .setOngoing(info.mDownload_INFO.downloadStatus == Download.STATUS_RUN)
                .setProgress(100, (int) (info.mDownload_INFO.mPercentage * 100), false);
        nm.notify(filePath.hashCode(), builder.build());
    }

    private void cancelNotification(String filePath)
    {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null)
        {
            nm.cancel(filePath.hashCode());
        }
    }
}
