package com.torbedor.iReader.tools;

import android.text.TextUtils;

import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;

public class FontUtil {
    
    public static boolean isExist(FileDownloadInfor fontInfo) {
        boolean result = false;
        if (null == fontInfo || null == fontInfo.mDownload_INFO) {
        } else if (!TextUtils.isEmpty(fontInfo.mShowName)
                && !TextUtils.isEmpty(fontInfo.mDownload_INFO.filePathName)) {
            result = FILE.isExist(fontInfo.mDownload_INFO.filePathName);
        }
        return result;
    }

    public static String getFontFullPath(String name) {
        return PATH.getFontDir() + name;
    }
    
    
    public static boolean isCurrentFontExist(int type) {
        FileDownloadInfor fontInfo = FileDownloadManager.getInstance().getCurrentFontInfo(type);
        if (fontInfo == null){
            return false;
        }
        return FILE.isExist(fontInfo.mDownload_INFO.filePathName);
    }

   
}
