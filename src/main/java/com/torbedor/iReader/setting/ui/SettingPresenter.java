/*
 * Presenter for FragmentSetting. Its getters read the shared read config on each call, so the page
 * always shows current values. Its setters write through SettingHelper and return true, so the
 * preference takes the new value. It also sizes and clears the cache folder, with the clearing
 * done on a worker thread. It opens the account page, the shelf backup and restore choice, and the
 * about toast.
 */
package com.torbedor.iReader.setting.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.format.Formatter;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.ui.presenter.BasePresenter;
import com.torbedor.read.iReader.plugin.R;

import java.io.File;

import bookshelf.BookshelfSync;

/**
 * Reads the values the settings page shows and carries out what its items set: the reading
 * options go to the read config, the cache is the app's temporary folder.
 */
public class SettingPresenter extends BasePresenter<FragmentSetting> {

    /** 0 minutes: the screen goes off after the system's own timeout. */
    private static final int LIGHT_UP_SYSTEM = 0;

    /**
     * Performs the config writes, so the presenter itself only maps UI values to config values.
     */
    private final SettingHelper mSettingHelper = new SettingHelper();

    public SettingPresenter(FragmentSetting view) {
        super(view);
    }

    private Config_Read readConfig() {
        return ConfigMgr.getInstance().getReadConfig();
    }

    public boolean isScreenCloseTimeEnabled() {
        // True only for the always-on value; any other custom timeout shows as off.
        return readConfig().mCustomLightUpTime == Config_Read.READ_CLOSE_TIME_ALWAYS;
    }

    /** On keeps the screen on while reading; off leaves it to the system. */
    public boolean setScreenCloseTimeEnabled(boolean enabled) {
        // Turning the switch off writes 0, which also replaces any custom timeout set earlier.
        mSettingHelper.setCustomLightUpTime(enabled ? Config_Read.READ_CLOSE_TIME_ALWAYS : LIGHT_UP_SYSTEM);
        return true;
    }

    public boolean isFullScreenNextPageEnabled() {
        return readConfig().mEnableFullScreenNextPage;
    }

    public boolean setFullScreenNextPageEnabled(boolean enabled) {
        mSettingHelper.setFullScreenNextPage(enabled);
        return true;
    }

    public boolean isVolumeKeyEnabled() {
        return readConfig().mEnableVolumeKey;
    }

    public boolean setVolumeKeyEnabled(boolean enabled) {
        mSettingHelper.setVolumeKeyEnabled(enabled);
        return true;
    }

    public String getCacheSize() {
        // The total comes from sizeOf walking the whole tree and is formatted for the device's
        // locale.
        return Formatter.formatFileSize(APP.getAppContext(), sizeOf(new File(PATH.getCacheDir())));
    }

    /** Empties the cache folder off the UI thread, then shows the new size. */
    public void clearCache() {
        // Deleting many files can take a while, so it runs on a named worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                clearDir(new File(PATH.getCacheDir()));
                // The refresh goes back through the app handler, and only if the page is still
                // attached when the work ends.
                APP.getCurrHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            getView().refreshCacheSize();
                        }
                    }
                });
            }
        }, "SettingClearCache").start();
    }

    public void openAccountSafety() {
        // Calls getView without a null check, so the page has to be attached.
        DyncEnterManager.startActivityOrFragment(getView().getActivity(),
                DyncEnterManager.makePageUrl("AccountsAndSafetyFragment"), null);
    }

    /** Backup sends the shelf to the cloud, restore fetches it back; both log in first if needed. */
    public void openShelfBackupRestore() {
        Activity activity = getView().getActivity();
        // With no hosting screen, no dialog can be shown.
        if (activity == null) {
            return;
        }
        String[] items = {APP.getString(R.string.setting_shelf_backup), APP.getString(R.string.setting_shelf_restore)};
        new AlertDialog.Builder(activity)
                .setTitle(R.string.setting_shelf_backup_restore)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The item order matches the items array: 0 is backup, anything else is
                        // restore.
                        if (which == 0) {
                            BookshelfSync.startAutoSync(false);
                        } else {
                            BookshelfSync.requestDownload(false);
                        }
                    }
                }).show();
    }

    public void openAbout() {
        APP.showToast(APP.getString(R.string.app_name) + " " + Device.APP_UPDATE_VERSION);
    }

    private static long sizeOf(File file) {
        // A missing folder counts as 0 bytes, so a cache that was never created shows zero.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for unreadable folders, and those count as 0. Example: files of
        // 100 and 200 bytes plus a subfolder holding 50 bytes add up to 350.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void clearDir(File dir) {
        // The cache folder itself is kept; a null listing, such as a missing folder, leaves
        // nothing to do.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Children are emptied before delete, because a folder that still holds files
                // cannot be deleted.
                clearDir(child);
            }
            // The delete result is not checked; whatever stays behind shows up in the next size
            // refresh.
            child.delete();
        }
    }
}
