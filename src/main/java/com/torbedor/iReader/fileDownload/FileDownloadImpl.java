/*
 * Reacts to download events for skins, fonts, APKs and plugins, then tells the rest of the app
 * what happened. onUIEvent is the single entry point: for a status-4 download it first checks the
 * local file size against the expected total, then either runs the type's finishing step (update,
 * install, patch then install) or falls through. Plugin types return right after installing. All
 * other paths reach the infor_ext switch, which unpacks skins and fonts or reports a network
 * error, and then the handler message and the NC, JS and plugin broadcasts.
 */
package com.torbedor.iReader.fileDownload;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.reflect.TypefaceManager;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.FontMgr;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.core.softUpdate.SoftUpdate;
import com.torbedor.iReader.fileDownload.apk.DownloadApkService;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginInstaller;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.protocol.JSProtocol;
import com.torbedor.iReader.read.Font.FontException;
import com.torbedor.iReader.read.Font.TTCFont;
import com.torbedor.iReader.tools.APK;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.PatchUtil;
import com.torbedor.iReader.tools.STR;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloadImpl implements UIDownloadListener
{
    /**
     * A single-thread executor runs whatever is submitted to it one task at a time, in submission
     * order.
     */
    ExecutorService mTtfFontConvertThreadPool = Executors.newSingleThreadExecutor();
    private final LinkedHashMap<String, Integer> mLinkedHashMap = null;

    public FileDownloadImpl()
    {
        try
        {
            // The NC service is stopped before it is started so that every new instance leaves one
            // fresh service running. Any failure here is only printed, so construction never
            // throws.
            Context ctx = APP.getAppContext();
            if (ctx != null)
            {
                Intent intent = getServiceNC(ctx);
                ctx.stopService(intent);
                ctx.startService(intent);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Both the constructor and other callers build the same explicit intent, so stopService and
     * startService target the same component.
     */
    public static final Intent getServiceNC(Context ctx)
    {
        Intent intent = new Intent();
        intent.setClass(ctx, ServiceDownloadNC.class);
        intent.setAction("com.torbedor.iReader.Download.NTC");
        return intent;
    }

    /**
     * Posts the download info to whichever handler APP reports as current, using message code
     * 99999. Nothing is sent when there is no current handler.
     */
    public static final void sendMessage(FileDownloadInfor property)
    {
        Handler h = APP.getCurrHandler();
        if (h != null)
        {
            Message m = h.obtainMessage();
            m.what = 99999;
            m.obj = property;
            h.sendMessage(m);
        }
    }

    @Override
    public void onUIEvent(FileDownloadInfor property, int infor_ext)
    {
        if (null != property)
        {
            // The status-4 branch sends its own broadcast with progress forced to 1.0. The common
            // broadcast at the end of the method is sent as well, unless a branch below returns
            // early.
            if (property.mDownload_INFO.downloadStatus == 4)
            {
                Intent intent = new Intent("action_plugin_download");
                intent.putExtra("pluginId", property.mFileName);
                intent.putExtra("pluginVersion", property.mVersion);
                if (property.mDownload_INFO != null)
                {
                    intent.putExtra("downloadProgress", 1.0);
                    intent.putExtra("downloadSize", property.mDownload_INFO.downloadSize);
                    intent.putExtra("totalSize", property.mDownload_INFO.fileTotalSize);
                    intent.putExtra("status", 4);
                }

                ActionManager.sendBroadcast(intent);

                Context ctx = APP.getAppContext();

                // Each extension lookup falls back to an empty string when no extension is
                // attached, so the STR.isEmptyNull check skips the server callback.
                String callbackUrl = property.mFileInforExt == null ? "" : property.mFileInforExt.get("callback_url");
                String appId = property.mFileInforExt == null ? "" : property.mFileInforExt.get("appId");
                String pluginId = property.mFileInforExt == null ? "" : property.mFileInforExt.getPackName();

                if (!STR.isEmptyNull(callbackUrl))
                    FileInforExt.onCallServer(callbackUrl, appId, pluginId, "download");

                // For example, 1,048,576 bytes on disk against an expected 1,048,577 counts as a
                // failed download. The info is reset, a toast is shown only for user-started
                // downloads, and every later notification is skipped.
                long localFileSize = FILE.getSize(property.getFilePath());
                if (localFileSize != property.mDownload_INFO.fileTotalSize)
                {
                    property.mDownload_INFO.reset();
                    if (!property.mAutoDownload)
                    {
                        APP.showToast(R.string.file_download_size_error);
                    }
                    return;
                }
                else if (property.mType == FileDownloadInfor.PROPERTY_TYPE_APK)
                {
                    if (null != property.mFileInforExt)
                    {
                            LOG.I("LOG", "----ext.mFinshInstall:" + property.mFileInforExt.isDownloadIReader());
                            if (property.mFileInforExt.isDownloadIReader())
                            {
                                // A non-empty isDiffUpdate value selects the diff-update finish
                                // path. Otherwise the full-package finish runs. A plain APK with
                                // the install-on-finish flag is installed only when the user
                                // started the download.
                                if(!TextUtils.isEmpty(property.mFileInforExt.get("isDiffUpdate"))){
                                    SoftUpdate.downloadDiffFinish(ctx);
                                }else{
                                    SoftUpdate.downloadFinish(ctx);
                                }
                            }else if (property.mFileInforExt.isDownloadFinishInstall() && !property.mAutoDownload)
                            {
                                APK.install(ctx, property.mDownload_INFO.filePathName);
                            }
                    }
                }
                else if (property.mType == FileDownloadInfor.PROPERTY_TYPE_COMP)
                {
                    // Component plugins are installed and logged with their display name. The
                    // early return skips the handler message and all the broadcasts below.
                    onInstallPlugin(property);

                    ArrayMap<String, String> data = new ArrayMap<>();
                    data.put("pluginID", property.mShowName);
                    BEvent.event("down_plugin_done", data);
                    return;
                }
                else if (property.mType == FileDownloadInfor.PROPERTY_TYPE_PLUGIN_WEB)
                {
                    // For a diff update, the downloaded patch is combined with the current plugin
                    // APK and the merged package is expected at the zip path. The patch is deleted
                    // either way. If the zip is missing or cannot be parsed as a package, the
                    // broken zip is removed and DownloadApkService.setNewAllPluginURL takes over
                    // instead of installing.
                    if(!TextUtils.isEmpty(property.mFileInforExt.get("isDiffUpdate"))){
                        if (FILE.isExist(property.getFilePath())&&FILE.isExist(PluginUtil.getAPKPath(property.mFileName))) {
                            PatchUtil.patch(PluginUtil.getAPKPath(property.mFileName), PluginUtil.getZipPath(property.mFileName), property.getFilePath());//合并
                            FILE.deleteFileSafe(new java.io.File(property.getFilePath()));//删除补丁
                            if(!FILE.isExist(PluginUtil.getZipPath(property.mFileName))){
                                DownloadApkService.setNewAllPluginURL(property);
                                return;
                            }
                            PackageInfo pi = IreaderApplication.getInstance().getPackageManager().getPackageArchiveInfo(PluginUtil.getZipPath(property.mFileName), PackageManager.GET_META_DATA);
                            if (pi == null || pi.applicationInfo == null) {//合并失败逻辑
                                FILE.deleteFileSafe(new java.io.File(PluginUtil.getZipPath(property.mFileName)));
                                DownloadApkService.setNewAllPluginURL(property);
                                return;
                            }
                        }
                    }
                    onInstallPlugin(property);
                    return;
                }
            }
            // infor_ext selects a follow-up step: 4 unpacks skin or font files, and 1 sends
            // message 910036 and, for user-started downloads, shows a network-error toast. Other
            // values go straight to the notifications.
            switch (infor_ext)
            {
            case 4:
                switch (property.mType)
                {
                case FileDownloadInfor.PROPERTY_TYPE_SKIN:
                    onUnzipSkin(property);
                    break;
                case FileDownloadInfor.PROPERTY_TYPE_FONT_EN:
                case FileDownloadInfor.PROPERTY_TYPE_FONT:
                    onUnZipFont(property);
                    break;
                }
                break;
            case 1:
                Message message = Message.obtain();
                message.what = 910036;
                APP.sendMessage(message);
                if (!property.mAutoDownload)
                {
                    APP.showToast(R.string.download_net_error_tips);
                }
                break;
            }

            sendMessage(property);
            sendBroadcastDownloadNC(property, infor_ext);

            JSProtocol.downloadApkStatus(property, infor_ext);
            Intent intent = new Intent("action_plugin_download");
            // actionSuccess is false only when infor_ext is 1.
            intent.putExtra("actionSuccess", infor_ext == 1 ? false : true);
            intent.putExtra("pluginId", property.mFileName);
            intent.putExtra("pluginVersion", property.mVersion);
            if (property.mDownload_INFO != null)
            {
                intent.putExtra("downloadProgress", property.mDownload_INFO.mPercentage);
                intent.putExtra("downloadSize", property.mDownload_INFO.downloadSize);
                intent.putExtra("totalSize", property.mDownload_INFO.fileTotalSize);
                intent.putExtra("status", property.mDownload_INFO.downloadStatus);
            }
            ActionManager.sendBroadcast(intent);
        }
    }

    /**
     * Registers a downloaded font under the name read from the file itself. Tag 1 marks the
     * FONT_EN type and 0 marks the others. A name that FontMgr already holds is skipped, so
     * re-downloading the same font adds no duplicate. A FontException only prints its stack trace.
     */
    private void onUnZipFont(FileDownloadInfor property)
    {

        if (null != property && property.mDownload_INFO.downloadStatus == 4)
        {
            sendMessage(property);
            int tag = property.mType == FileDownloadInfor.PROPERTY_TYPE_FONT_EN ? 1 : 0;
            TTCFont font = new TTCFont();
            try
            {
                String fontName = font.getFontName(property.mDownload_INFO.filePathName);
                if (!FontMgr.getInstance().containsKey(fontName))
                {
                    TypefaceManager.getInstance().addNewFont(property.mDownload_INFO.filePathName);
                    FontMgr.getInstance().put(fontName, property.mDownload_INFO.filePathName, tag);


                }
            } catch (FontException e)
            {
                e.printStackTrace();

            }
        }
    }

    /**
     * Moves the downloaded skin to a fixed file name, zy.skin, inside a directory derived from the
     * skin's display name. The directory is created first so the rename has a target.
     */
    private void onUnzipSkin(final FileDownloadInfor property)
    {
        if (property.mDownload_INFO.downloadStatus == 4 && null != property && FILE.isExist(property.getFilePath()))
        {
            String des_path = FileDownloadConfig.getSkinUnzipDstPath(property.mShowName) + File.separator;
            FILE.createDir(des_path);
            des_path += "zy.skin";
            String src_path = property.getFilePath();
            if (FILE.rename(src_path, des_path))
            {
                APP.showToast(APP.getString(R.string.download_text_success));
            }
            else
            {
                // When the rename fails, the info is reset and queued again with
                // FileDownloadManager, so the download restarts instead of leaving a
                // half-installed skin.
                property.mDownload_INFO.reset();
                FileDownloadManager.getInstance().add(property);
                APP.showToast(R.string.plugin_extract_fail);
            }
        }
    }

    /**
     * Only user-started APK downloads produce this broadcast. Status 1 maps to the add action, and
     * every other status maps to cancel. The file path lets the receiver tell downloads apart.
     */
    private void sendBroadcastDownloadNC(FileDownloadInfor property,
                                         int msg)
    {
        Context ctx = APP.getAppContext();
        if (ctx != null && property != null && property.mType == FileDownloadInfor.PROPERTY_TYPE_APK && !property.mAutoDownload)
        {
            String action = "com.torbedor.iReader.download.cancel";
            if (property.mDownload_INFO.downloadStatus == 1)
                action = "com.torbedor.iReader.download.add";
            Intent intent = new Intent(action);
            intent.putExtra("filePath", property.mDownload_INFO.filePathName);
            ctx.sendBroadcast(intent);
        }
    }

    /**
     * The plugin object is looked up by file name. When the factory returns null, nothing is
     * installed and no error is raised.
     */
    private void onInstallPlugin(FileDownloadInfor property)
    {
        if (property.mDownload_INFO.downloadStatus == 4)
        {
            AbsPlugin ptc = PluginFactory.createPlugin(property.mFileName);
            if (ptc != null)
                PluginInstaller.getInstance().install(ptc, property);
        }
    }
}
