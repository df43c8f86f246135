/*
 * Unzips a theme's skin package on the thread that runs it. The target path is the file zy.skin
 * inside the folder FileDownloadConfig derives from the theme item's file name.
 */
package com.torbedor.iReader.ui.fragment;

import com.torbedor.iReader.fileDownload.FileDownloadConfig;

import java.io.File;

class SkinUnzipRunnable implements Runnable {
    final ThemeDetailFragment.ThemeSkinTask unzipTask;

    SkinUnzipRunnable(ThemeDetailFragment.ThemeSkinTask unzipTask) {
        this.unzipTask = unzipTask;
    }

    @Override
    public void run() {
        String skinPath = FileDownloadConfig.getSkinUnzipDstPath(unzipTask.fragment.themeItem.fileName) + File.separator + "zy.skin";
        unzipTask.fragment.unzipSkin(unzipTask.fragment.themeItem.fileName, skinPath);
    }
}
