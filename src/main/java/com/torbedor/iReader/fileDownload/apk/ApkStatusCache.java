/*
 * Keeps a process-wide map from package name to an install status, so other code can ask whether a
 * package was reported as installed. installed stores status 6, uninstall drops the entry, and
 * isInstall returns true only for a stored 6. All three methods are synchronized on the class. A
 * null or empty name is ignored.
 */
package com.torbedor.iReader.fileDownload.apk;

import com.torbedor.iReader.tools.STR;

import java.util.LinkedHashMap;

/**
 * @des: 用于记录已安装的APK状态cache
 */
public class ApkStatusCache {

    //====================== 功能开关 开始 ===========================
    private static final boolean isEnableCacheApkStatus = true;
    //====================== 功能开关 结束 ===========================

    private static final LinkedHashMap<String, Integer> mLinkedHaskMap = new LinkedHashMap<>();

    /**
     * 安装回调
     */
    public synchronized static final void installed(String packName) {
        if (!isEnableCacheApkStatus) {
            return;
        }

        if (STR.isEmptyNull(packName)) {
            return;
        }

        mLinkedHaskMap.put(packName, 6);
    }

    /**
     * 卸载回调
     */
    public synchronized static final void uninstall(String packName) {
        if (!isEnableCacheApkStatus) {
            return;
        }

        if (STR.isEmptyNull(packName)) {
            return;
        }

        if (mLinkedHaskMap.containsKey(packName)) { // 如果存在，则删除掉
            mLinkedHaskMap.remove(packName);
        }
    }

    /**
     * 检查是否已安装成功
     */
    public synchronized static final boolean isInstall(String packName) {
        if (!isEnableCacheApkStatus) {
            return false;
        }

        if (STR.isEmptyNull(packName)) {
            return false;
        }

        if (mLinkedHaskMap.containsKey(packName)) {
            int status = mLinkedHaskMap.get(packName);
            if (status == 6) { // 如果已经安装成功
                return true;
            }
        }

        return false;
    }
}
