/*
 * Builds an APK-type FileDownloadInfor from a server JSON description of an app, reading every key
 * through opt calls with fixed defaults so no lookup throws. A FileInforExt with the
 * install-related options is built first and passed into the result.
 */
package com.torbedor.iReader.protocol;

import android.text.TextUtils;

import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileInforExt;

import org.json.JSONObject;

/**
 * 应用下载协议：把服务器下发的应用信息（AppData）转成下载信息
 */
public class ApkProtocolUtil {

    /**
     * @param appData 应用信息：名称、图标、大小、版本及包名等
     * @param url     下载地址
     */
    public static FileDownloadInfor onParserApk(JSONObject appData, String url) {
        // A null description is treated as empty, so the result then holds only the URL, the APK
        // type and the defaults, with the file name ".apk".
        if (appData == null) {
            appData = new JSONObject();
        }
        String packName = appData.optString(FileInforExt.KEY_PACK_NAME, "");
        String fileName = appData.optString(FileDownloadInfor.J_DOWNLOAD_FILENAME, "");
        // Without a file name the package name is used: package com.example.app gives
        // com.example.app.apk.
        if (TextUtils.isEmpty(fileName)) {
            fileName = packName + ".apk";
        }
        FileInforExt ext = new FileInforExt();
        // By default the file installs when finished and goes to the download manager, while the
        // iReader-download flag defaults to false and the version code to 0.
        ext.add(appData.optString(FileInforExt.KEY_CALLBACK_URL, ""), packName,
                appData.optString(FileInforExt.KEY_VERSION, ""),
                appData.optInt(FileInforExt.KEY_VERSION_CODE, 0),
                appData.optBoolean(FileInforExt.KEY_FINISH_INSTALL, true),
                appData.optBoolean(FileInforExt.KEY_DOWNLOAD_IREADER, false),
                appData.optBoolean(FileInforExt.KEY_TO_DOWNLOAD_MANAGER, true));
        // The second argument is always an empty string; size defaults to 0 and ranged download to
        // true.
        return new FileDownloadInfor(FileDownloadInfor.PROPERTY_TYPE_APK, "",
                appData.optInt(FileDownloadInfor.J_DOWNLOAD_FILESIZE, 0), url,
                appData.optString(FileDownloadInfor.J_DOWNLOAD_ICON_URL, ""), fileName,
                appData.optString(FileDownloadInfor.J_DOWNLOAD_SHOWSIZE, ""),
                appData.optString(FileDownloadInfor.J_DOWNLOAD_APPLYVER, ""),
                appData.optString(FileDownloadInfor.J_DOWNLOAD_CRC, ""),
                appData.optString(FileDownloadInfor.J_DOWNLOAD_INTRO, ""),
                appData.optDouble(FileDownloadInfor.J_DOWNLOAD_VER, 0),
                appData.optString(FileDownloadInfor.J_DOWNLOAD_SHOWNAME, ""),
                appData.optBoolean(FileDownloadInfor.J_DOWNLOAD_ISRANGE, true), ext);
    }
}
