package com.torbedor.iReader.core.download.logic;

/**
 * 按模块类型给出文件管理者与路径管理者（有声书: TingFileManager / TingStoragePath）
 */
public class FileManagerHelper {

    private static final FileManagerHelper sInstance = new FileManagerHelper();

    private IFileManager mTingFileManager;
    private IStoragePath mTingStoragePath;

    public static FileManagerHelper instance() {
        return sInstance;
    }

    /**
     * Only the audio types have a file store; the same instance serves every album.
     */
    public synchronized IFileManager createFileManager(int type) {
        if (mTingFileManager == null) {
            mTingFileManager = new TingFileManager();
        }
        return mTingFileManager;
    }

    public synchronized IStoragePath createPath(int type) {
        if (mTingStoragePath == null) {
            mTingStoragePath = new TingStoragePath();
        }
        return mTingStoragePath;
    }
}
