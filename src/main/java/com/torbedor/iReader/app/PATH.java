/*
 * Builds the file-system paths for the app's data as strings: an external tree under
 * SdCardUtil.getRootDir() plus FOLDER_NAME, and an internal tree under the app's files directory.
 * Paths are recomputed on each call from those roots, except the internal root, which
 * getDataDataDir caches and re-validates, and the shared_prefs and databases paths, which are
 * fixed when the class loads. init creates the directory set, and callers rely on it having run
 * before writing into these directories. Directory paths generally end in a separator so that a
 * name can be appended directly. getChapPageAdvBookDir is an exception, and its callers add
 * File.separator themselves.
 */
package com.torbedor.iReader.app;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.out.Logger;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.SdCardUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

import storage.BookStorageIndex;

import java.io.File;

@SuppressLint("SdCardPath")
public class PATH {

    /**
     * app基本目录
     */
    public static final String FOLDER_NAME = "iReaderPro";

    private static String pluginBaseDir = null;
    /**
     * Cached internal files directory with a trailing separator; empty means it must be
     * recomputed.
     */
    private static String dataDataDirCache = null;

    /**
     * Suffix added by getBookCachePathNamePostfix.
     */
    public static final String CACHE = ".cache";

    public static final String CUSTOM_READ_STYLE_BG = "user_Reader_theme_bg";


    //图片保存目录
    public static String getImageSaveDir() {
        return SdCardUtil.getRootDir() + FOLDER_NAME + "/saveImage/";
    }

    //Android 媒体文件扫描 .nomedia功能
    //用法：用法很简单，只需要在指定目录里创建一个.nomedia的空文件就可以了。
    public static String getNomedia() {
        return SdCardUtil.getRootDir() + FOLDER_NAME + "/.nomedia";
    }

    public static String getCoverNomedia() {
        return getCoverDir() + ".nomedia";
    }

    //工作目录
    public static String getWorkDir() {
        return SdCardUtil.getRootDir() + FOLDER_NAME + "/";
    }
    public static String getBookDir() {
        return SdCardUtil.getRootDir() + FOLDER_NAME + "/books/";
    }
    public final static String getBookPath(String bookPathName) {
        // Only the file name of the argument is kept, e.g. "/x/y/a.txt" maps to getBookDir() +
        // "a.txt".
        File bookFile = new File(bookPathName);
        return getBookDir() + bookFile.getName();
    }
    public static String getChapListDir() {
        return SdCardUtil.getRootDir() + FOLDER_NAME + "/books/.chap_l/";
    }

    public static String getDRMDir() {
        return SdCardUtil.getRootDir() + FOLDER_NAME + "/books/.esn/";
    }

    public static String getOpenFailDir() {
        return SdCardUtil.getRootDir() + FOLDER_NAME + "/books/.openfail/";
    }

    public static String getChapPageAdvDir(){
    	return SdCardUtil.getRootDir() + FOLDER_NAME +  "/books/.pageadv/";
    }
    
    public static String getChapPageAdvBookDir(int bookID){
    	return getChapPageAdvDir() + bookID;
    }
    
    public static String getChapPageAdvImagePath(int bookID, String url){
    	// The image file name is the MD5 of the URL plus the suffix given by Util.getImageSuffix,
    	// inside the per-book folder.
    	return getChapPageAdvBookDir(bookID) + File.separator + MD5.md5(url)+"."+Util.getImageSuffix(url);
    }

    public static String getChapPageAdvConfPath(int bookID){
    	return getChapPageAdvBookDir(bookID) + File.separator + "conf.json";
    }
    
    /**
     * Book configuration shares the page-ad folder and its conf.json, so both APIs resolve to the
     * same files.
     */
    public static String getBookConfDir(int bookID){
    	return getChapPageAdvBookDir(bookID);
    }

    public static String getBookConfPath(int bookID){
    	return getChapPageAdvConfPath(bookID);
    }

    public static String getChapPageAdvTemplatePath(int bookID,int adID){
    	// E.g. adID 7 gives "ad_7.html" inside the book's folder.
    	String filePath = "ad_" + adID + ".html";
    	return getChapPageAdvBookDir(bookID) + File.separator + filePath;
    }
    
    /**
     * 章节列表缓存文件路径
     *
     * @param bookID
     * @return
     */
    public static String getChapListPathName_New(int bookID) {
        String path = getChapListDir();
        // BookStorageIndex decides where the book lives; e.g. an external book 12 maps to
        // ".../books/.chap_l/12.ix".
        if (isInternalBook(bookID)) {
            path = getChapListDirInternal();
        }
        return path + bookID + ".ix";
    }

    public static String getCoverDir() {
        return SdCardUtil.getRootDir() + FOLDER_NAME + "/cover/";
    }

    public static String getFontDir() {
        return SdCardUtil.getRootDir() + FOLDER_NAME + "/font/";
    }

    public static String getSkinDir() {
        return SdCardUtil.getRootDir() + FOLDER_NAME + "/skins/";
    }

    public static String getCacheDir() {
        return SdCardUtil.getRootDir() + FOLDER_NAME + "/tmp/";
    }

    public static String getBackupDir() {
        return SdCardUtil.getRootDir() + FOLDER_NAME + "/backup/";
    }

    public static String getNoteBook() {
        return SdCardUtil.getRootDir() + FOLDER_NAME + "/NoteBook/";
    }

    /**
     * APM 日志根路径
     */
    public final static String getMonitorLogPath() {
        // APM logs live under the internal root, not on external storage.
        return getDataDataRoot() + "mt/" ;
    }

    /**
     * APM，存放http渠道错误率的日志文件路径
     */
    public final static String getMonitorHttpChannelErrLogPath() {
        return getDataDataRoot() + "cl/" ;
    }

    /**
     * 存贮百度同步的Config
     */
    public static String getConfigZipFile_Baidu() {
        return getCacheDir() + "config_baidu.bak";
    }

    /**
     * app日志存贮目录
     *
     * @return
     */
    public static String getLogDir() {
        return SdCardUtil.getRootDir() + FOLDER_NAME + "/logs/";
    }

    /**
     * Both values are computed once when the class loads, which reads APP.getAppContext(), so PATH
     * must not be touched before the app context exists, and these paths do not follow later
     * changes to getDataDataDir.
     */
    public static String shared_Prefs = getDataDataRoot() + "shared_prefs/";
    public static String databse_path = getDataDataRoot() + "databases/";

    public static String getSharePrefsDir() {
        return shared_Prefs;
    }

    public static String getDataDataRoot() {
        // getDataDataDir already ends with a separator, so the result is filesDir/iReaderPro/; the
        // internal getters below append FOLDER_NAME again, e.g.
        // filesDir/iReaderPro/iReaderPro/books/.
        return getDataDataDir() + FOLDER_NAME + File.separator;
    }

    public static String getDataDataDir() {
        // A cached directory that can no longer be read or written is cleared, which forces the
        // recompute below.
        if (!TextUtils.isEmpty(dataDataDirCache)) {
            File f = new File(dataDataDirCache);
            if (!f.canRead() || !f.canWrite()) {
                dataDataDirCache = "";
            }
        }

        if (TextUtils.isEmpty(dataDataDirCache)) {
            dataDataDirCache = APP.getAppContext().getFilesDir().getAbsolutePath();
            // Guarantees the trailing separator that getDataDataRoot relies on when concatenating.
            if (!dataDataDirCache.endsWith(File.separator)) {
                dataDataDirCache += File.separator;
            }
            Logger.log("getDataDataDir Inner, filesDir=" + APP.getAppContext().getFilesDir().getAbsolutePath());
            Logger.log("getDataDataDir Inner, " + dataDataDirCache);
        }
        return dataDataDirCache;
    }

    public static String getDataBaseDir() {
        return databse_path;
    }

    public static String getBookCachePathName(String bookPathName) {

        // Internal or external is chosen by the path-prefix check, and the directory is created on
        // every call.
        String path = getCacheDir();
        if (isInternalBook(bookPathName)) {
            path = getCacheDirInternal();
        }
        FILE.createDir(path);

        // .ebk3 books are keyed by path alone; other books are keyed by path plus file size, so a
        // replaced file of a different size gets a new cache name. Both forms end in "4".
        if (bookPathName.toLowerCase().endsWith(".ebk3")) {
            return path + MD5.getMD5(bookPathName) + "4";
        } else {
            return path + MD5.getMD5(bookPathName + FILE.getSize(bookPathName)) + "4";
        }
    }

    public static String getBookCachePathNamePostfix(String bookPathName) {
        return getBookCachePathName(bookPathName) + CACHE;
    }


    public static String getCoverPathName(int bookID, int cover_seed) {
        // The name is the String hashCode of "bookID_seed", e.g. book 5 with seed 2 hashes "5_2";
        // a negative hash puts a leading minus in the name.
        return getCoverDir() + (bookID + "_" + cover_seed).hashCode();
    }

    /**
     * 传入文件路径，取最后一个'_'与最后一个'.'之间的数字作为章节ID
     *
     * @param pathName 被传入的文件路径
     * @return 章节ID, 解析失败返回0
     */
    public static int getChapIDByChapPathName(String pathName) {
        int chapID = 0;
        try {
            // E.g. "/x/ch_123.txt" gives "123", which parses to 123. A missing '.', a '_' after
            // the last '.', or non-digits throw, and the catch leaves 0.
            String name = pathName.substring(pathName.lastIndexOf('_') + 1, pathName.lastIndexOf('.'));
            chapID = Integer.parseInt(name);
        } catch (Exception e) {
        }
        return chapID;
    }

    public static String getSharePrefsPathName(String attr) {
        return getSharePrefsDir() + attr + ".xml";
    }

    public static String getAppDownloadPathName() {
        return getCacheDir() + "iReader_new.apk";
    }

    /**
     * 去切掉书名前后的书名号 如《书名》 返回书名
     *
     * @param bkname 书名
     * @return
     */
    public static String getBookNameNoQuotation(String bkname) {

        // null gives "". A name that is already wrapped has its enclosing marks removed from
        // each end, e.g. "《书名》" gives "书名".
        if (bkname == null) {
            return "";
        }
        if (bkname.startsWith("<<") && bkname.endsWith(">>")) {
            return bkname.substring(2, bkname.length() - 2);
        }
        if (bkname.startsWith("《") && bkname.endsWith("》")) {
            return bkname.substring(1, bkname.length() - 1);
        }
        return bkname;
    }

    /**
     * 加书名号（《书名》）
     *
     * @param bkname 书名
     * @return
     */
    public static String getBookNameWithQuotation(String bkname) {

        if (bkname == null) {
            return "";
        }
        // Names already wrapped in either style are returned unchanged; otherwise "abc" becomes
        // "《abc》". null gives "".
        if ((bkname.startsWith("<<") && bkname.endsWith(">>")) ||
                (bkname.startsWith("《") && bkname.endsWith("》"))) {
            return bkname;
        } else {
            return "《" + bkname + "》";
        }
    }

    public static String getBookNameCheckOpenFail(String bkname) {
        // The marker file for a failed open is named by the MD5 of the book name.
        return getOpenFailDir() + MD5.getMD5(bkname);
    }

    public static void init() {
        // External directories come first, then internal ones.
        FILE.createDir(getWorkDir());
        FILE.createDir(getBookDir());
        FILE.createDir(getChapListDir());
        FILE.createDir(getDRMDir());
        FILE.createDir(getCacheDir());
        FILE.createDir(getCoverDir());
        FILE.createDir(getFontDir());
        FILE.createDir(getSkinDir());
        FILE.createDir(getBackupDir());

        FILE.createDir(getBookDirInternal());
        FILE.createDir(getCoverDirInternal());
        FILE.createDir(getChapDirInternal());
        FILE.createDir(getCacheDirInternal());
        FILE.createDir(getChapListDirInternal());
        FILE.createDir(getImageSaveDir());

        FILE.createDir(getOpenFailDir());
        FILE.createDir(getBetaDirInternal());
        FILE.createDir(getMarketDir());
        FILE.createDir(getLogDir());
        // The .nomedia file is removed from the work root but created in the cover folder, so
        // Android's media scanner skips only the covers.
        FILE.delete(getNomedia());
        FILE.createEmptyFile(getCoverNomedia());

        FILE.createDir(getMonitorLogPath());
        FILE.createDir(getMonitorHttpChannelErrLogPath());
        FILE.createDir(getDexCacheParentDirectPath());
        FILE.createDir(getSerializedEpubRootDir());
        // The epub root is created before its path is handed to the native core.
        core.setSerialEpubDataPath(getSerializedEpubRootDir());
        FILE.createDir(getEmotDir());
        FILE.createDir(PluginRely.getPlugDir());
    }

    public static String getBookDirInternal() {
        return getDataDataRoot() + FOLDER_NAME + "/books/";
    }

    public static String getCoverDirInternal() {
        return getDataDataRoot() + FOLDER_NAME + "/cover/";
    }

    public static String getChapDirInternal() {
        return getDataDataRoot() + FOLDER_NAME + "/books/.chap/";
    }

    public static String getCacheDirInternal() {
        return getDataDataRoot() + FOLDER_NAME + "/tmp/";
    }

    public static String getBetaDirInternal() {
        return getDataDataRoot() + FOLDER_NAME + "/tmp/beta/";
    }

    public static String getChapListDirInternal() {
        return getDataDataRoot() + FOLDER_NAME + "/books/.chap_l/";
    }

    @Deprecated
    public static boolean isInternalBook(String bookPathName) {
        if (bookPathName == null) {
            return false;
        }
        return bookPathName.startsWith("/data/data/");
    }

    public static boolean isInternalBook(int bookID) {
        return BookStorageIndex.getInstance().isInternalBook(bookID);
    }

    public static String getPluginBaseDir() {
        // Re-reads the root on each call, so a changed storage root is picked up.
        pluginBaseDir = SdCardUtil.getRootDir();
        return pluginBaseDir + FOLDER_NAME + "/plugins/";
    }

    public static void updatePluginBaseDir() {
        pluginBaseDir = SdCardUtil.getRootDir();
    }

    public static String getInsidePluginPath() {
        return getDataDataDir() + File.separator + "plugins" + File.separator;
    }

    public static String getDexCacheParentDirectPath() {
        return getInsidePluginPath() + "dalvik-cache/";
    }

    public static String getMarketDir() {
        return SdCardUtil.getRootDir() + FOLDER_NAME + "/iDown/";
    }

    public static String getUsrHeadPicPath() {
        // The avatar file is named by the MD5 of the current account's user name; the overload
        // below uses the given nickname instead.
        return getCacheDir() + MD5.getMD5(Account.getInstance().getUserName());
    }

    public static String getUsrHeadPicPath(String nickName) {
        return getCacheDir() + MD5.getMD5(nickName);
    }

    public static String getGuideFilePath() {
        return getBackupDir() + "guide.gd";
    }

    /**
     * idea 目录
     * @return
     */
    public static  String getIdeaDir(){
        return getBookDir()+"/.idea/";
    }

    public static String getDumpChapFootDBPath() {
        return getDataBaseDir() + "chapfoot.db";
    }

    public static String getCover(String fileName) {
        // Empty input gives ""; otherwise the name is the hashCode of fileName plus ".jpg".
        if (StringUtil.isEmpty(fileName)) {
            return "";
        }
        return getCoverDir() + fileName.hashCode() + ".jpg";
    }

    public static String getExternalCacheDir() {
        // The Throwable catch covers getExternalCacheDir returning null when storage is
        // unavailable, and falls back to a cache folder under the storage root.
        try {
            return APP.getAppContext().getExternalCacheDir().getAbsolutePath() + File.separator + PATH.FOLDER_NAME + File.separator;
        } catch (Throwable e) {
            return SdCardUtil.getRootDir() + "/cache/" + PATH.FOLDER_NAME + File.separator;
        }
    }

    public static String getWebViewCacheDir() {
        return getExternalCacheDir() + "webview" + File.separator;
    }

    public static String getSdcardCache() {
        try {
            // The fallback builds the standard external cache path from the package name.
            return APP.getAppContext().getExternalCacheDir().getAbsolutePath() + File.separator + "download/";
        } catch (Throwable e) {
            return "/sdcard/Android/data/" + APP.getAppContext().getPackageName() + "/cache/" + "download/";
        }
    }


    public static String getSerializedEpubRootDir() {
        // The serialized epub tree is root/bookID/ with chapters named c-<chapID>.zycp and
        // resources pubres/public-<resId>.zyres; e.g. book 3, chapter 9 gives
        // ".../zyepub/3/c-9.zycp".
        return getBookDir() + "zyepub" + File.separator;
    }

    public static String getSerializedEpubBookDir(int bookID) {
        return getSerializedEpubRootDir() + bookID + File.separator;
    }

    public static String getSerializedEpubBookResDir(int bookID) {
        return getSerializedEpubBookDir(bookID) + "pubres" + File.separator;
    }

    public static String getSerializedEpubChapPathName(int bookID, int chapID) {
        return getSerializedEpubBookDir(bookID) + "c-" + chapID + ".zycp";
    }

    public static String getSerializedEpubResPathName(int bookID, int resId) {
        return getSerializedEpubBookResDir(bookID) + "public-" + resId + ".zyres";
    }

    public static String getSerializedEpubPreResPathName(int bookID) {
        return getSerializedEpubBookDir(bookID) + "preRes" + ".zip";
    }


    public static String getRealSerializedepubBookName(String bookPathName) {
        // Empty input gives null. A missing extension gets ".zyepub" appended, "zyepub" is kept,
        // and any other extension is replaced, e.g. "a.epub" becomes "a.zyepub".
        if (StringUtil.isEmpty(bookPathName)) {
            return null;
        }
        String ext = FILE.getExt(bookPathName);
        if (StringUtil.isEmpty(ext)) {
            return bookPathName + ".zyepub";
        } else if (TextUtils.equals("zyepub", ext)) {
            return bookPathName;
        }
        return bookPathName.substring(0, bookPathName.length() - ext.length()) + "zyepub";
    }

    public static String getInstallApk() {
        return getDataDataDir() + "apks.txt";
    }

    public static String getCollectApk() {
        return getDataDataDir() + "cache/info.txt";
    }

    public static String getReadingPendantDir() {
        // The folder is named by the String hashCode of a fixed package-name string.
        return getBookDir() + ".readingPendant/" + "com.torbedor.read.iReader.plugin".hashCode() + "/";
    }

    public static String getEmotDir() {
        return getWorkDir() + ".a" + File.separator;
    }

    public static String getCloudCachePath() {
        return getDataDataDir() + "cache/cloudCache";
    }

    public static String getEditorDraftDir() {
        return getExternalCacheDir() + "editorDraft" + File.separator;
    }

    public static String getDownloadAtt() {
        return getMarketDir() + "check.tmp";
    }


    /**
     * 分词字典文件
     */
    public static String getSegDictPath() {
        // The dictionary lives in the plugin directory of "plugin_dict2", which is created on each
        // call.
        String dictDir = PluginUtil.getPlugDir("plugin_dict2");
        FILE.createDir(dictDir);
        return dictDir + "seg_dict.xdb";
    }

    /**
     * 书内广告根路径
     */
    @VersionCode(10600)
    public static String getAdDir() {
        // Ads are stored under the download root, and each ad file is named by the hashCode of its
        // URL.
        return FileDownloadConfig.DOWNLOAD_ROOT_PATH + ".ad/";
    }

    @VersionCode(10600)
    public static String getAdPath(String url) {
        return getAdDir() + url.hashCode();
    }

    public static String getTmpDataDir() {
        return getWorkDir() + "/data/";
    }

}
