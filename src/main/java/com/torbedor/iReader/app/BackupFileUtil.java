/*
 * Stores, reads, checks and deletes small text backups in the app's internal files directory, one
 * file per supported type constant. Every public method first maps the type to a path through
 * getFilePath, and an unknown type yields a null path that makes each operation fail quietly.
 * Writing and reading also require BackupPolicy to allow backups, while exists and delete do not
 * consult it.
 */
package com.torbedor.iReader.app;

import android.support.annotation.Nullable;

import com.torbedor.iReader.tools.BackupPolicy;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtils;

import java.io.File;

public class BackupFileUtil {
    public static final int TYPE_TOKEN = 1; //access_token备份
    public static final int TYPE_GUIDE = 2; //新手引导备份


    private static final String TOKEN_FILE_NAME = "token.db";
    private static final String GUIDE_FILE_NAME = "guide.db";

    /**
     * Throws so the class can never be instantiated, even through reflection; it holds only static
     * helpers.
     */
    private BackupFileUtil() {
        throw new AssertionError();
    }

    public static boolean exists(int type) {
        String path = getFilePath(type);
        return path != null && FILE.isExist(path);
    }

    /**
     * Returns false without writing when StringUtils.isEmpty reports the content empty, when the
     * policy forbids backups, when the type is unknown, or when encoding fails; content is stored
     * as UTF-8 bytes.
     */
    public static boolean backUp(int type, String content) {
        if (!StringUtils.isEmpty(content) && BackupPolicy.isAllowed()) {
            String path = getFilePath(type);
            if (path == null) return false;
            try {
                return FILE.writeFile(content.getBytes("utf-8"), path);
            } catch (Exception e) {
                LOG.E("backUpToFile", "getBytes error");
            }
        }
        return false;
    }

    /**
     * Returns null when backups are not allowed or the type is unknown; otherwise returns whatever
     * FILE.read yields for the path.
     */
    public static String read(int type) {
        if (!BackupPolicy.isAllowed()) return null;
        String path = getFilePath(type);
        if (path == null) return null;
        return FILE.read(path);
    }

    /**
     * Maps TYPE_TOKEN and TYPE_GUIDE to their file names under getFilesDir(); any other value,
     * such as 0, returns null.
     */
    @Nullable
    private static String getFilePath(int type) {
        String fileName = null;
        switch (type) {
            case TYPE_TOKEN:
                fileName = TOKEN_FILE_NAME;
                break;
            case TYPE_GUIDE:
                fileName = GUIDE_FILE_NAME;
                break;
        }
        if (fileName == null) return null;
        return APP.getAppContext().getFilesDir() + File.separator + fileName;
    }

    public static boolean delete(int type) {
        String path = getFilePath(type);
        return path != null && FILE.delete(path);
    }
}
