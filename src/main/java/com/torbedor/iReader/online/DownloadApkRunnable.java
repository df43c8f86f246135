/*
 * Turns the download command held by a JavascriptAction into an actual download. The command's
 * Data object supplies the url, file type and file name. Apps go to DownloadApkService. Every
 * other type becomes a FileDownloadInfor whose target path depends on the type; it is registered
 * with FileDownloadManager and then started by that same path.
 */
package com.torbedor.iReader.online;

import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.fileDownload.FileInforExt;
import com.torbedor.iReader.fileDownload.apk.DownloadApkService;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.protocol.ApkProtocolUtil;

import org.json.JSONObject;

import java.io.File;

/**
 * 执行网页的下载命令（downloadSource）。Data 的 Type 为应用(6，默认)时，按 Url 和 AppData 交给
 * DownloadApkService 下载，下载完安装；插件(8)、字体(10/7)、皮肤(2)按 Url 和 FileName 加入
 * FileDownloadManager 开始下载，下载完由 FileDownloadImpl 安装插件、注册字体或放好皮肤。
 */
class DownloadApkRunnable implements Runnable {
    final JavascriptAction action;
    /**
     * Taken from the action once, at construction; if it is null, run does nothing.
     */
    private final JSONObject mCommand;

    DownloadApkRunnable(JavascriptAction action) {
        this.action = action;
        mCommand = action.downloadCommand;
    }

    @Override
    public void run() {
        // A missing command or a missing Data object ends the run without any download.
        JSONObject data = mCommand == null ? null : mCommand.optJSONObject("Data");
        if (data == null) {
            return;
        }
        String url = data.optString(FileDownloadInfor.J_DOWNLOAD_URL, "");
        // A Data object without a file type is treated as an app download.
        int type = data.optInt(FileDownloadInfor.J_DOWNLOAD_FILETYPE, FileDownloadInfor.PROPERTY_TYPE_APK);
        if (type == FileDownloadInfor.PROPERTY_TYPE_APK) {
            // The app branch skips the name and url checks: the url, which may be empty, and the
            // AppData object go straight to the parser.
            DownloadApkService.add(APP.getAppContext(), ApkProtocolUtil.onParserApk(data.optJSONObject("AppData"), url));
            return;
        }
        // Only the last path segment is kept, so a name such as a/b/c.ttf becomes c.ttf.
        String fileName = new File(data.optString(FileDownloadInfor.J_DOWNLOAD_FILENAME, "")).getName();
        // The non-app types need both a name and a url.
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(url)) {
            return;
        }
        String path;
        if (type == FileDownloadInfor.PROPERTY_TYPE_PLUGIN_WEB) {
            path = PluginUtil.getZipPath(fileName);
        } else if (type == FileDownloadInfor.PROPERTY_TYPE_FONT || type == FileDownloadInfor.PROPERTY_TYPE_FONT_EN) {
            path = PATH.getFontDir() + fileName;
        } else {
            // Any type not matched above goes to the general download directory.
            path = FileDownloadConfig.getDownloadFullPath(fileName);
        }
        // Size text and version come from Data, with empty text and 0 as defaults; the display
        // name falls back to the file name.
        FileDownloadInfor property = new FileDownloadInfor(type, path, 0, url, "", fileName,
                data.optString(FileDownloadInfor.J_DOWNLOAD_SHOWSIZE, ""), "", "", "",
                data.optDouble(FileDownloadInfor.J_DOWNLOAD_VER, 0),
                data.optString(FileDownloadInfor.J_DOWNLOAD_SHOWNAME, fileName), true, new FileInforExt());
        FileDownloadManager.getInstance().add(property);
        // start looks the entry up by the same path used when it was built, so the two calls must
        // agree on it.
        FileDownloadManager.getInstance().start(path);
    }
}
