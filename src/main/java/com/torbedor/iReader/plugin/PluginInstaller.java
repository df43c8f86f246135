/*
 * Installs plugins away from the calling thread, one after another, on a single worker thread.
 * install records the plugin id in a shared set under that set's lock and turns down a second
 * request while the first is still queued or running. The worker calls the plugin's own install,
 * clears the platform context for that id on success, and drops the id in a finally block. It then
 * broadcasts the id and the result, so listeners learn of the outcome and can query isInstalling.
 */
package com.torbedor.iReader.plugin;

import android.content.Intent;

import com.torbedor.iReader.idea.ActionManager;

import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 安装下载完成的插件: 在一个后台线程上依次安装，同一插件不会同时安装两次。
 * 结束后发本地广播 action_plugin_install(pluginId, actionSuccess)。
 */
public class PluginInstaller {

    private static final PluginInstaller sInstance = new PluginInstaller();

    /**
     * One worker thread, so installs of different plugins run strictly in submission order and
     * never overlap.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    /**
     * Ids that are queued or running. Every access synchronizes on this set, because install,
     * isInstalling and the worker run on different threads.
     */
    private final HashSet<String> mInstalling = new HashSet<>();

    private PluginInstaller() {
    }

    public static PluginInstaller getInstance() {
        return sInstance;
    }

    /**
     * @param downloadInfo 下载记录；插件包按插件 id 在插件目录中找
     * @return 已在安装中时返回 false
     */
    public boolean install(final AbsPlugin plugin, Object downloadInfo) {
        if (plugin == null) {
            return false;
        }
        final String plugId = plugin.getPluginId();
        synchronized (mInstalling) {
            // add returns false if the id is already present, so a duplicate request returns false
            // until the worker's finally block removes the id.
            if (!mInstalling.add(plugId)) {
                return false;
            }
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Starts false so that a throwing install still ends in a broadcast that reports
                // failure.
                boolean success = false;
                try {
                    success = plugin.install();
                    if (success) {
                        PlatForm.clearPluginContext(plugId);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    // The id is removed before the broadcast, so a receiver that calls
                    // isInstalling or retries install already sees the id as free.
                    synchronized (mInstalling) {
                        mInstalling.remove(plugId);
                    }
                }
                Intent intent = new Intent(ActionManager.ACTION_PLUGIN_INSTALL);
                intent.putExtra("pluginId", plugId);
                intent.putExtra("actionSuccess", success);
                ActionManager.sendBroadcast(intent);
            }
        });
        // True only means the job was queued. The actual result arrives later in the broadcast.
        return true;
    }

    public boolean isInstalling(String plugId) {
        synchronized (mInstalling) {
            return mInstalling.contains(plugId);
        }
    }
}
