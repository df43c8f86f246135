/*
 * Receives the outcome of applying a theme skin for the theme detail fragment. On success it makes
 * the fragment's skin name the reader skin in the general config, refreshes the skin task's state
 * and sends message 910035 through APP. On failure it deletes the unzipped zy.skin file. Only when
 * that delete succeeds does it reset the item's status, refresh the state and show the failure
 * toast. Both paths clear isApplying, so another apply can start.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Message;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.listener.ThemeApplyCallback;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.read.iReader.plugin.R;

import java.io.File;

class ThemeApplyListener implements ThemeApplyCallback {
    final ThemeDetailFragment fragment;

    ThemeApplyListener(ThemeDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess() {
        ConfigMgr.getInstance().getGeneralConfig().changeReaderSkinTo(fragment.skinName);
        fragment.skinTask.updateState(fragment.themeItem);
        Message msg = Message.obtain();
        msg.what = 910035;
        APP.sendMessage(msg);
        fragment.isApplying = false;
    }

    @Override
    public void onFail() {
        // The path is built the same way SkinUnzipRunnable builds its unzip target, so this
        // deletes the file that was produced for this theme.
        String srcPath = FileDownloadConfig.getSkinUnzipDstPath(fragment.themeItem.fileName) + File.separator + "zy.skin";
        if (FILE.delete(srcPath)) {
            fragment.themeItem.status.reset();
            fragment.skinTask.updateState(fragment.themeItem);
            APP.showToast(APP.getString(R.string.theme_apply_fail));
        }
        fragment.isApplying = false;
    }

    /**
     * Nothing happens when applying starts.
     */
    @Override
    public void onStart() {
    }
}
