/*
 * Drives APK, plugin and font-list downloads through the shared FileDownloadManager, whose tasks
 * are looked up by file path. User actions enter through pause and add, which check existing task
 * status, install state, free space and network type, then start the task, ask the user, or stop.
 * Server JSON lists are turned into automatic tasks by onParserAutoDownload and
 * onParserAutoDownloadPlug, which then call startAutoDownload and startAutoPluginDownload to
 * start, install or cancel each pending task. The font path is delayed three minutes by
 * startAutoSFDownloadDelay and reads the KEY_FONT_LIST preference to decide whether a list must be
 * loaded before startSFItemsTask starts anything. Every start in this class goes through
 * startDownload, which also passes user tasks on to toManager.
 */
package com.torbedor.iReader.fileDownload.apk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.fileDownload.DownloadSF;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.fileDownload.FileInforExt;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginInstaller;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.plugin.PluginWeb;
import com.torbedor.iReader.protocol.ApkProtocolUtil;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.APK;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.PatchUtil;
import com.torbedor.iReader.tools.SDCARD;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownloadApkService {

    /**
     * Size threshold, in the megabytes returned by getDownloadSize, above which add asks for
     * confirmation on any network type other than 3; for example a 12.5M APK prompts, while an 8M
     * one starts at once.
     */
    private static final int DOWNLOAD_SPACE_MIN_SIZE = 10;
    /**
     * Set to true by startSFItemsTask each time it starts a type 10 or type 7 download; nothing in
     * this class clears it.
     */
    public static boolean hadWifiSFDownload = false;

    /**
     * Works as a toggle: an existing task for the same path with status 1 is paused, and anything
     * else falls through to add, which may start or resume it. A null property does nothing.
     */
    public static final synchronized void pause(Context context, FileDownloadInfor property) {
        if (property != null) {
            String path = property.getFilePath();
            FileDownloadInfor p = FileDownloadManager.getInstance().getProperty(path);
            if (p != null && p.mDownload_INFO.downloadStatus == 1) {
                FileDownloadManager.getInstance().pause(path);
            } else {
                add(context, property);
            }

        }
    }

    public static final synchronized void add(Context context, FileDownloadInfor property) {
        add(context, property, false);
    }

    /**
     * The checks run in order: a missing property or missing extra info fails with a toast; an
     * already downloaded file is installed instead; an existing task in status 1 is re-added as a
     * user task. Otherwise the installed state is checked, the task is added, and network and free
     * space decide whether it starts now, after a dialog, or not at all. isOuterApk skips the
     * installed-version check.
     */
    public static final synchronized void add(Context context, FileDownloadInfor property, final boolean isOuterApk) {
        if (property == null) {
            APP.showToast(context.getString(R.string.apk_download_fail));
        } else if (property.mFileInforExt == null) {
            APP.showToast(context.getString(R.string.apk_download_fail));
        } else if (FILE.isExist(property.mDownload_INFO.filePathName)) {
            APK.install(context, property.mDownload_INFO.filePathName);
        } else {
            String packName = property.mFileInforExt.getPackName();

            // Tasks are keyed by file path, so p is any task already registered for this APK,
            // including one created by an automatic download.
            FileDownloadInfor p = FileDownloadManager.getInstance().getProperty(property.getFilePath());
            if (p != null && p.mDownload_INFO.downloadStatus == 1) {
                // Turns the existing task into a user task and re-adds it; nothing is started on
                // this branch.
                p.mAutoDownload = false;
                FileDownloadManager.getInstance().add(p);
            } else {
                boolean isCheckInstallStatus = true;
                if (p != null) {
                    // The installed-version check runs only for a new task or for one whose
                    // existing task has status 4; any other existing status skips it.
                    if (p.mDownload_INFO.downloadStatus != 4) {
                        isCheckInstallStatus = false;
                    }
                }
                // 外部APK强制下载
                if (isOuterApk) {
                    isCheckInstallStatus = false;
                }

                if (isCheckInstallStatus) {
                    {
                        boolean isUpdate = false;
                        // When an update is available, the old task is cancelled with the true
                        // flag before the fresh task is added below; otherwise, if this version
                        // code is already installed, the method stops with a toast.
                        isUpdate = APK.isApkUpdate(context, packName, property.mFileInforExt.getVersionCode());

                        if (isUpdate == true) {
                            FileDownloadManager.getInstance().cancel(property.mDownload_INFO.filePathName, true);
                        } else {
                            boolean isInstall = false;
                            isInstall = APK.isInstalledVersion(context, packName, property.mFileInforExt.getVersionCode());

                            if (isInstall == true) {
                                APP.showToast(R.string.txt_tip_have_install);
                                return;
                            }
                        }
                    }
                }

                // The "task added" toast appears only for a brand-new task requested by the user,
                // never when re-adding an existing task or an automatic one.
                if (p == null && !property.mAutoDownload) {
                    APP.showToast(property.mShowName + " " + context.getString(R.string.market_add_task));
                }
                // The task is registered before the network check, so with network type -1 it
                // stays queued but is not started.
                FileDownloadManager.getInstance().add(property);

                int netType = Device.getNetType();
                if (netType == -1) {
                    APP.showToast(R.string.tip_net_error);
                } else {
                    // Size in megabytes parsed from mShowSize; an unknown or malformed size gives
                    // 0, which never triggers the confirmation dialog.
                    double downloadApkSize = getDownloadSize(property);

                    // 存储空间检查机制
                    boolean hasSpace = hasSpaceDownload(downloadApkSize);
                    if (!hasSpace) {
                        APP.showDialog_OK(APP.getString(R.string.no_storage), APP.getString(R.string.storage_not_min_freeSpcae), null, null);
                    } else if (netType != 3 && downloadApkSize > DOWNLOAD_SPACE_MIN_SIZE && property.mDownload_INFO.downloadStatus != 1) {
                        APP.showDialog(APP.getString(R.string.download), APP.getString(R.string.apk_download_tips), R.array.apk_download_wifi_tips,
                                new IDefaultFooterListener() {

                                    @Override
                                    public void onEvent(int index, Object object) {
                                        // The listener receives the file path given as the
                                        // dialog's last argument. Choice 11 starts that path; any
                                        // other choice, including 1, leaves the task added but not
                                        // started.
                                        if (index != 1) {
                                            if (index == 11) {
                                                String path = (String) object;
                                                startDownload(path);
                                            }

                                        }

                                    }
                                }, property.mDownload_INFO.filePathName);

                    } else {
                        startDownload(property.mDownload_INFO.filePathName);
                    }

                }

            }

        }
    }

    /**
     * 解析自动下载列表
     */
    public static final void onParserAutoDownload(String path) {
        // The path argument holds JSON array text, not a file path. Any exception abandons the
        // remaining entries and also skips the final startAutoDownload call.
        try {
            LOG.I("LOG", "onParserAutoDownload:" + path);
            if (!STR.isEmptyNull(path)) {
                JSONArray jsonArray = new JSONArray(path);
                int length = jsonArray == null ? 0 : jsonArray.length();
                JSONObject jsonObject = null;
                for (int index = 0; index < length; index++) {
                    jsonObject = jsonArray.getJSONObject(index);
                    String startTime = jsonObject.optString("startTime", "");
                    String endTime = jsonObject.optString("endTime", "");
                    // autoDswitch defaults to 1 when the key is absent.
                    int autoDown = jsonObject.optInt("autoDswitch", 1);// 0不下载1可下载
                    // The start/end window applies only to auto-download entries that have both
                    // times set. For example, an entry whose window ended yesterday is skipped,
                    // while an entry with autoDswitch 0 is never time-filtered.
                    if (autoDown == 1 && !startTime.equalsIgnoreCase("") && !endTime.equalsIgnoreCase("")) {
                        long sTime = DATE.getDateLong(startTime);
                        long eTime = DATE.getDateLong(endTime);
                        long currTime = System.currentTimeMillis();
                        if (currTime < sTime || currTime > eTime) {
                            continue;
                        }
                    }

                    JSONObject AppData = jsonObject.optJSONObject("AppData");
                    String url = jsonObject.optString("Url", "");
                    FileDownloadInfor p = ApkProtocolUtil.onParserApk(AppData, url);
                    p.mAutoDownload = (autoDown == 1);
                    // Non-automatic entries only refresh a task that already exists for the same
                    // path and never create one; automatic entries are always added.
                    if (!p.mAutoDownload) {
                        if (FileDownloadManager.getInstance().getProperty(p.getFilePath()) != null) {
                            FileDownloadManager.getInstance().add(p);
                        }
                    } else {
                        FileDownloadManager.getInstance().add(p);
                    }

                }
                startAutoDownload();
            }
        } catch (Exception e) {
        }
    }

    /**
     * 解析插件自动下载列表
     */
    public static final void onParserAutoDownloadPlug(String path) {
        try {
            if (!STR.isEmptyNull(path)) {
                JSONArray jsonArray = new JSONArray(path);
                int length = jsonArray == null ? 0 : jsonArray.length();
                JSONObject jsonObject = null;
                for (int index = 0; index < length; index++) {
                    jsonObject = jsonArray.getJSONObject(index);
                    String plugid = jsonObject.optString("type", "");
                    // The type value is used as a plugin directory and file name through
                    // PluginUtil, so anything other than a single plain name is skipped.
                    if (!isSinglePathName(plugid)) {
                        continue;
                    }
                    String version = jsonObject.optString("version", "");
                    double pluginVersion;
                    // A version that is not a number, including the empty default, skips the
                    // entry.
                    try {
                        pluginVersion = Double.parseDouble(version);
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    String downloadtype = jsonObject.optString("downloadType", "");
                    String url = jsonObject.optString("downloadUrl", "");

                    ConcurrentHashMap<String, Plug_Manifest> list = PluginManager.getInstalledPlugin();
                    HashMap<String, Double> dList = PluginManager.getDefaultPlugin();
                    // The plugin is queued only if neither the installed nor the built-in plugin
                    // is at this version or newer. For example, version 3.0 with 2.5 installed and
                    // no built-in entry is queued, but 3.0 already installed skips it.
                    if ((list == null || list.get(plugid) == null || !(list.get(plugid).getVersion() >= pluginVersion))
                            && (dList == null || dList.get(plugid) == null || !(dList.get(plugid).doubleValue() >= pluginVersion))) {

                        // 已安装和内置插件中没有该插件或版本较旧，加入自动下载
                        FileInforExt ext = new FileInforExt();
                        ext.add("downloadtype", downloadtype);
                        String filePath = PluginUtil.getZipPath(plugid);
                        String diffUrl = jsonObject.optString("diffUrl", "");
                        // With a diff URL, the task fetches the diff into the diff path. The
                        // full-package URL is kept under updateURL so setNewAllPluginURL can fall
                        // back to it, and isDiffUpdate is set so startAutoPluginDownload merges
                        // the diff before installing.
                        if (!TextUtils.isEmpty(diffUrl)) { // 如果差量包
                            ext.add("updateURL", url);  // 全量包
                            url = diffUrl;  // 差量包
                            filePath = PluginUtil.getDiffZipPath(plugid);
                            ext.add("isDiffUpdate", "true");
                        }
                        // 准备下载请求
                        FILE.createDir(PluginUtil.getPlugDir(plugid));
                        // Type 8 matches the tasks that startAutoPluginDownload selects from the
                        // manager.
                        FileDownloadInfor p = new FileDownloadInfor(8, filePath, 0,
                                url, "", plugid, "", "", "", "", pluginVersion, "", true, ext);
                        p.mAutoDownload = true;
                        FileDownloadManager.getInstance().add(p);
                    }
                }

                startAutoPluginDownload();
            }
        } catch (Exception e) {
        }
    }

    public static final void startAutoSFDownloadDelay() {
        // Read once and captured by the delayed task, so the three-minute run sees the flag as it
        // was now, even if loadFontList sets it in the meantime.
        final boolean loadedNewFontList = SPHelperTemp.getInstance().getBoolean("KEY_FONT_LIST", false);
        // Until a font list has been loaded and KEY_FONT_LIST set, any leftover type 10 automatic
        // tasks are cancelled, so the first list load starts from an empty set.
        if (!loadedNewFontList) {
            ArrayList<FileDownloadInfor> inItems = FileDownloadManager.getInstance().getFileAutoDownloadPropertys(10);
            if (inItems != null && inItems.size() > 0) {
                for (int i = 0; i < inItems.size(); i++) {
                    FileDownloadInfor pro = inItems.get(i);
                    if (pro != null && pro.mDownload_INFO != null) {
                        FileDownloadManager.getInstance().cancel(pro.mDownload_INFO.filePathName, true, false);
                    }
                }
            }
        }

        final boolean canAutoDownload = canAutoDownload();
        // Nothing is scheduled unless auto-download is enabled in config and the network type is 3
        // at the time of this call; the delay is 3 * 60 * 1000 = 180000 ms.
        if (canAutoDownload) {
            IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAutoSFDownload(loadedNewFontList);
                }
            }, 3 * 60 * 1000);
        }
    }

    /**
     * 启动所有自动下载
     */
    public static final void startAutoDownload() {
        LOG.I("LOG", "startAutoDownload startAutoDownload");
        // Plugin tasks are handled first, then the type 6 automatic tasks.
        startAutoPluginDownload();
        {
            ArrayList<FileDownloadInfor> items = FileDownloadManager.getInstance().getFileAutoDownloadPropertys(6);
            int size = items == null ? 0 : items.size();
            int netType = Device.getNetType();
            double spaceSize = 0;
            for (int i = 0; i < size; i++) {
                FileDownloadInfor p = items.get(i);
                // A task counts toward the space needed if it is a .diff file flagged
                // isDownloadIReader, or, for any file, when the network type is 3. Any other task
                // already in status 1 is paused, so on other networks only those diff downloads
                // keep running.
                if (p.mFileInforExt != null && p.mFileInforExt.isDownloadIReader()
                        && p.getFilePath().endsWith(".diff")
                        || netType == 3) {
                    spaceSize += getDownloadSize(p);
                } else if (p.mDownload_INFO.downloadStatus == 1) {
                    FileDownloadManager.getInstance().pause(p.getFilePath());
                }
            }
            // Both the summed size and the SDCARD check must pass before anything starts;
            // otherwise the tasks are left as they are.
            boolean canStart = SDCARD.canDownloadApk(spaceSize);
            if (spaceSize != -1 && canStart) {
                Context context = APP.getAppContext();
                if (context != null) {
                    boolean isInstall = false;
                    String filePath, packgeName;
                    for (int i = 0; i < size; i++) {
                        FileDownloadInfor p = items.get(i);
                        filePath = p.getFilePath();
                        // Uses the same selection as the first pass, restricted to tasks whose
                        // file is absent and that are not in status 1.
                        if (!FILE.isExist(filePath)
                                && (p.mFileInforExt.isDownloadIReader()
                                && filePath.endsWith(".diff") || netType == 3)
                                && p.mDownload_INFO.downloadStatus != 1) {
                            // A diff whose target file already exists is skipped; for example
                            // app.apk.diff is not fetched when app.apk is present.
                            if (filePath != null && filePath.endsWith(".diff")
                                    && FILE.isExist(filePath.substring(0, filePath.lastIndexOf(".diff")))) {
                                continue;
                            }

                            packgeName = p.mFileInforExt.getPackName();
                            // Tasks whose package is already installed at this version code are
                            // left unstarted, not cancelled.
                            isInstall = APK.isInstalled(context, packgeName, p.mFileInforExt.getVersionCode());
                            if (!isInstall) {
                                startDownload(filePath);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 插件自动下载
     */
    public static final void startAutoPluginDownload() {
        // Each type 8 task is installed from its downloaded file, cancelled, or started. When a
        // plugin is missing from the installed or built-in map, its version stays -1, so any real
        // version compares as newer.
        ArrayList<FileDownloadInfor> items = FileDownloadManager.getInstance().getFileAutoDownloadPropertys(8);
        int size = items == null ? 0 : items.size();
        Context context = APP.getAppContext();
        if (context != null) {
            for (int i = 0; i < size; i++) {
                FileDownloadInfor p = items.get(i);
                String filePath = p.getFilePath();
                Double oldVersion = -1d;
                Double oldDefaultVersion = -1d;
                boolean isCancle = false;
                if (PluginManager.getInstalledPlugin().containsKey(p.mFileName)) {
                    oldVersion = PluginManager.getInstalledPlugin().get(p.mFileName).getVersion();
                }
                if (PluginManager.getDefaultPlugin().containsKey(p.mFileName)) {
                    oldDefaultVersion = PluginManager.getDefaultPlugin().get(p.mFileName);
                }


                // For a diff task whose file is present, PatchUtil.patch is called with the
                // plugin's APK path, zip path and the diff file. The diff file is then deleted
                // whatever the outcome.
                if (!TextUtils.isEmpty(p.mFileInforExt.get("isDiffUpdate"))) { // 如果差量包。zip会于zip_diff合并；未安装前，没有安装路径，无法校验和安装，只能校验安装后是否为正常zip
                    // merge


                    if (FILE.isExist(filePath)) {
                        PatchUtil.patch(PluginUtil.getAPKPath(p.mFileName), PluginUtil.getZipPath(p.mFileName), filePath);
                        {
                            FILE.deleteFileSafe(new File(p.getFilePath()));
                        }

                        // 校验zip并安装；
                        if (!FILE.isExist(PluginUtil.getZipPath(p.mFileName))) { // merge 后的zip 不存在，丢弃差量下载
                            setNewAllPluginURL(p);
                            return;

                        } else {
                            PackageManager pm = IreaderApplication.getInstance().getPackageManager();
                            PackageInfo info = pm.getPackageArchiveInfo(PluginUtil.getZipPath(p.mFileName), PackageManager.GET_META_DATA);
                            ApplicationInfo appInfo = null;
                            if (info != null) {
                                appInfo = info.applicationInfo;
                            }
                            if (appInfo == null) {// merge 后的zip 已损坏，丢弃差量下载
                                FILE.deleteFileSafe(new File(PluginUtil.getZipPath(p.mFileName)));
                                setNewAllPluginURL(p);
                                return;
                            }
                        }

                        PluginWeb pw = (PluginWeb) PluginFactory.createPlugin(p.mFileName);
                        Plug_Manifest manifest = pw.getPluginMeta();
                        // The plugin is installed only if the packaged version reaches the task
                        // version and beats both the installed and built-in versions. For example,
                        // with task 2.0, 1.5 installed and none built in, a 2.0 package installs,
                        // while a 1.8 package is deleted.
                        if (manifest != null && manifest.getVersion() >= p.mVersion &&
                                manifest.getVersion() > oldDefaultVersion && manifest.getVersion() > oldVersion) {// 存在文件并且文件版本大于现存版本
                            PluginInstaller.getInstance().install(pw, p);
                            isCancle = true;
                        } else {
                            FILE.deleteFileSafe(new File(filePath));
                        }
                    }
                } else {

                    if (FILE.isExist(filePath)) {

                        PluginWeb pw = (PluginWeb) PluginFactory.createPlugin(p.mFileName);
                        Plug_Manifest manifest = pw.getPluginMeta();
                        if (manifest != null && manifest.getVersion() >= p.mVersion &&
                                manifest.getVersion() > oldDefaultVersion && manifest.getVersion() > oldVersion) {// 存在文件并且文件版本大于现存版本
                            PluginInstaller.getInstance().install(pw, p);
                            isCancle = true;
                        } else {
                            FILE.deleteFileSafe(new File(filePath));
                        }
                    }
                }

                // Even without a file, a task whose version is not above the installed or built-in
                // one is cancelled; for example task 1.5 with 1.5 installed is dropped.
                if (p.mVersion <= oldVersion || p.mVersion <= oldDefaultVersion) {
                    isCancle = true; // 已有版本号不小于下载的版本号，要去掉下载任务
                }

                if (isCancle) {
                    FileDownloadManager.getInstance().cancel(p.getFilePath(), true);
                } else {
                    // The remaining tasks are started unless they are already in status 1.
                    if (p.mDownload_INFO.downloadStatus != 1) {
                        startDownload(filePath);

                    }
                }
            }

        }
    }

    /**
     * Falls back from a diff to the full plugin package. The diff task is cancelled, and
     * isDiffUpdate is removed from the extra-info object, which the new task reuses. A type 8 task
     * for the zip path is then built from the stored updateURL, and startAutoPluginDownload runs
     * again.
     */
    public static void setNewAllPluginURL(FileDownloadInfor p) {
        FileDownloadManager.getInstance().cancel(p.getFilePath(), true);
        p.mFileInforExt.remove("isDiffUpdate");
        FileDownloadInfor pnew = new FileDownloadInfor(8, PluginUtil.getZipPath(p.mFileName), 0,
                p.mFileInforExt.get("updateURL"), "", p.mFileName, "", "", "", "", p.mVersion, "", true, p.mFileInforExt);
        pnew.mAutoDownload = true;
        FileDownloadManager.getInstance().add(pnew);
        startAutoPluginDownload();

    }

    /**
     * 启动字体自动下载
     */
    public static final void startAutoSFDownload(final boolean loadedNewFontList) {
        // When no font list has been loaded yet, the type 10 list is fetched. Otherwise existing
        // type 10 tasks are started, or the list is fetched if there are none.
        if (!loadedNewFontList) {
            loadFontList();
        } else {
            ArrayList<FileDownloadInfor> inItems = FileDownloadManager.getInstance().getFileAutoDownloadPropertys(10);
            int size = inItems == null ? 0 : inItems.size();
            if (size == 0) {
                loadFontList();
            } else {
                startSFItemsTask(inItems);
            }
        }

        // Existing type 7 tasks are started; when there are none, the list is fetched only on
        // network type 3.
        ArrayList<FileDownloadInfor> inEnItems = FileDownloadManager.getInstance().getFileAutoDownloadPropertys(7);
        int size = inEnItems == null ? 0 : inEnItems.size();
        if (size == 0) {
            if (Device.getNetType() == 3) {
                DownloadSF df = new DownloadSF(new DownloadSF.IFSListener() {
                    @Override
                    public void onLoadFinish(int index, ArrayList<FileDownloadInfor> arrayList) {
                        startSFItemsTask(arrayList);
                    }
                });
                df.load(7, true);
            }
        } else {
            startSFItemsTask(inEnItems);

        }
    }

    private static boolean canAutoDownload() {
        // True only when the config flag mAutoDownloadFont is on, an app context exists and the
        // network type is 3.
        boolean canAutoDownload = ConfigMgr.getInstance().getGeneralConfig().mAutoDownloadFont;
        if (canAutoDownload) {
            Context context = APP.getAppContext();
            canAutoDownload = context != null && Device.getNetType() == 3;
        }
        return canAutoDownload;
    }

    /**
     * 加载字体列表并启动下载
     */
    private static void loadFontList() {
        DownloadSF p = new DownloadSF(new DownloadSF.IFSListener() {
            @Override
            public void onLoadFinish(int index, ArrayList<FileDownloadInfor> arrayList) {
                // The flag is set only after the list load reports back, so a load that never
                // finishes leaves startAutoSFDownloadDelay cancelling type 10 tasks again on its
                // next call.
                startSFItemsTask(arrayList);
                SPHelperTemp.getInstance().setBoolean("KEY_FONT_LIST", true);
            }
        });
        p.load(10, true);
    }

    private static void startSFItemsTask(ArrayList<FileDownloadInfor> InItems) {
        ArrayList<FileDownloadInfor> items = new ArrayList<>();
        int size = InItems == null ? 0 : InItems.size();
        FileDownloadInfor p;
        for (int i = 0; i < size; i++) {
            p = InItems.get(i);
            if (p != null) {
                // A type 10 task whose file is already on disk is marked status 4 before the start
                // pass, so only missing files get started.
                if (p.mType == 10) {
                    if (FILE.isExist(p.getFilePath())) {
                        p.mDownload_INFO.downloadStatus = 4;
                    }
                }
                items.add(p);
            }
        }

        // Nothing starts unless the network type is 3. Tasks whose file exists and that are in
        // status 1 are paused, and the sizes of missing files are summed for the SDCARD space
        // check.
        if (Device.getNetType() == 3) {
            size = items.size();
            double spaceSize = -1;
            for (int i = 0; i < size; i++) {
                p = items.get(i);
                if (!FILE.isExist(p.getFilePath())) {
                    spaceSize += getDownloadSize(p);
                } else if (p.mDownload_INFO.downloadStatus == 1) {
                    FileDownloadManager.getInstance().pause(p.getFilePath());
                }
            }
            boolean canStart = SDCARD.canDownloadApk(spaceSize);
            if (spaceSize != -1 && canStart) {
                for (int i = 0; i < size; i++) {
                    p = items.get(i);
                    // Only type 10 and type 7 tasks with no file and not in status 1 are started.
                    if ((p.mType == 10 || p.mType == 7)
                            && !FILE.isExist(p.getFilePath())
                            && p.mDownload_INFO.downloadStatus != 1) {
                        hadWifiSFDownload = true;
                        startDownload(p.getFilePath());
                    }
                }
            }
        }
    }

    /**
     * The start uses the manager's own entry for the path, so an unknown path or a missing app
     * context does nothing.
     */
    private static void startDownload(String path) {
        Context ctx = APP.getAppContext();
        FileDownloadInfor p = FileDownloadManager.getInstance().getProperty(path);
        if (ctx != null && p != null) {
            FileDownloadManager.getInstance().start(p.mDownload_INFO.filePathName);
            toManager(p);
        }
    }


    /**
     * Only user-started tasks whose extra info reports is2DownloadManager are passed to
     * Plugin.startDownload with the current activity; automatic tasks never are.
     */
    private static void toManager(FileDownloadInfor property) {
        if (property != null && property.mFileInforExt != null
                && property.mFileInforExt.is2DownloadManager()
                && !property.mAutoDownload) {
            Plugin.startDownload(APP.getCurrActivity(), null);
        }
    }

    /**
     * apk大小,单位：M
     */
    public static double getDownloadSize(FileDownloadInfor property) {
        // mShowSize is converted to megabytes by downSizeExt; a null property or an unparsable
        // number is caught and gives 0.
        double downloadSize = 0.00;
        try {
            String size = property.mShowSize;
            downloadSize = downSizeExt(size);
        } catch (Exception e) {
        }
        return downloadSize;
    }


    private static boolean isSinglePathName(String name) {
        // Accepts a bare name only. Null, ".", "..", anything containing '/' or '\\', and any name
        // that File.getName changes are rejected, so "news" passes and "../news" does not.
        return name != null && name.equals(new File(name).getName())
                && !name.equals(".") && !name.equals("..")
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0;
    }

    private static boolean hasSpaceDownload(double downloadSize) {
        // The comparison is strict, so free space exactly equal to the size fails.
        return SDCARD.getStorageFreeSpace() > downloadSize;
    }

    /**
     * 下载大小计算
     *
     * @param size 30M,30.5KB 等，无可识别单位时返回0
     * @return 基本单位为M
     */
    private static double downSizeExt(String size) {
        // Examples: "30M" gives 30, "30.5MB" gives 30.5, and "512KB" gives 512 / 1024 = 0.5.
        // "30mb" does not end with "m", so it reaches the mb branch. A size with no known suffix,
        // such as "1G", gives 0, while a bad number such as "xM" throws NumberFormatException to
        // the caller.
        double downloadSize = 0.00;
        if (!STR.isEmptyNull(size)) {
            String str = size.toLowerCase();
            if (str.endsWith("m")) {
                downloadSize = Double.parseDouble(str.substring(0, str.length() - 1));
            } else if (str.endsWith("mb")) {
                downloadSize = Double.parseDouble(str.substring(0, str.length() - 2));
            } else if (str.endsWith("k")) {
                downloadSize = Double.parseDouble(str.substring(0, str.length() - 1)) / 1024;
            } else if (str.endsWith("kb")) {
                downloadSize = Double.parseDouble(str.substring(0, str.length() - 2)) / 1024;
            }
        }
        return downloadSize;
    }
}
