/*
 * Bridges web pages shown in a WebView and the native app in both directions. Page requests arrive
 * as JSON objects in onClient, which routes them by their "Enable" value to native features such
 * as opening apps, dialling, account actions, search or reading the bookshelf. Results go back to
 * the page through the onJSCallBackServer overloads and similar calls, which build a "javascript:"
 * URL naming a page function and load it. Download progress for books and APKs is turned into
 * broadcasts by downloadBookStatus and downloadApkStatus, and jsOnLineDownloadStatus later passes
 * such a bundle to the book or APK protocol handler by its DownloadType.
 */
package com.torbedor.iReader.protocol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.EntranceLauncher;
import com.torbedor.iReader.Entrance.Plugin;
import com.torbedor.iReader.Slide.SlideDataManager;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.NotificationSwitch;
import com.torbedor.iReader.bookshelf.ui.BSUtil;
import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.core.softUpdate.SoftUpdate;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.tools.APK;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MessageFragment;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.uploadicon.AvatarFrameManager;
import com.torbedor.iReader.uploadicon.UploadIconUtil;

import org.json.JSONObject;

/****************************************************
 * JavaScript协议
 *********************************************************/
public class JSProtocol {
    /**
     * 实际调用间隔时间
     */
    public static final long JS_CALLBACK_SERVER_MIN_TIME = 500;
    /**
     * Static and mutable, so one value is shared by every caller in the process rather than per
     * WebView.
     */
    protected static long mJSCallServerLastTime;
    /**
     * The four sub-protocol handlers are created once when the class loads and shared by all
     * callers; jsOnLineDownloadStatus uses the book and APK ones.
     */
    public static final JSBookProtocol mJSBookProtocol = new JSBookProtocol();
    public static final JSPayProtocol mJSPayProtocol = new JSPayProtocol();
    public static final JSApkProtocol mJSApkProtocol = new JSApkProtocol();
    public static final JSAccountProtocol mJSAccountProtocol = new JSAccountProtocol();

    /**
     * Appends the device MAC address as the macAddress query parameter to the fixed APK download
     * report URL.
     */
    public static final String getCallServerURL(String appId) {
        return URL.URL_APKREPORT_DOWNLOAD_INFO + "?macAddress=" + DeviceInfor.getLocalMacAddress();
    }

    /**
     * 一个参数
     * 
     * @param mWebView
     * @param methodName
     * @param params
     */
    public static final void onJSCallBackServer(WebView mWebView, String methodName, String params) {
        // An empty method name sends nothing; the parameter is inserted verbatim between single
        // quotes, so methodName "cb" with params "ok" loads javascript:cb('ok').
        if (!STR.isEmpty(methodName)) {
            mWebView.loadUrl("javascript:" + methodName + "('" + params + "')");
        }
    }
    
    /**
     * 两个参数
     * 
     * @param mWebView
     * @param methodName
     * @param params1
     * @param params2
     */
    public static final void onJSCallBackServer(WebView mWebView, String methodName, String params1, String params2) {
        if (!STR.isEmpty(methodName)) {
            // Both strings are quoted, giving for example javascript:cb('a','b'); the full script
            // is logged before it is loaded.
            String strJavascript = "javascript:" + methodName + "('" + params1 + "','" + params2 + "')";
            LOG.I("LOG", "onJSCallBackServer:" + strJavascript);
            mWebView.loadUrl(strJavascript);
        }
    }
    
    /**
     * 一个为int值，另一个为String参数
     * 
     * @param mWebView
     * @param methodName
     * @param params1
     * @param params2
     */
    public static final void onJSCallBackServer(WebView mWebView, String methodName, int params1, String params2) {
        if (!STR.isEmpty(methodName)) {
            // The int goes in unquoted and the string quoted, so (3, "x") becomes
            // javascript:cb(3,'x').
            String strJavascript = "javascript:" + methodName + "(" + params1 + ",'" + params2 + "')";
            mWebView.loadUrl(strJavascript);
        }
    }

    /**
     * 在UI线程中打开指定Activity并等待结果
     * 
     * @param act
     * @param url
     * @param cls
     * @param requestCode
     */
    public static final void openActivityForResult(final Activity act, final String url, final Class cls,
            final int requestCode) {
        // A null activity means nothing is started; otherwise the intent is built and launched on
        // the UI thread so callers may come from any thread.
        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    intent.setClass(act, cls);
                    // The target activity reads the page address from the "url" extra after
                    // URL.appendURLParam has added the app's common parameters.
                    intent.putExtra("url", URL.appendURLParam(url));
                    act.startActivityForResult(intent, requestCode);
                }
            });
        }
    }

    /**
     * 处理前端的Client协议，按Enable字段分发
     * 
     * @param activity
     * @param mWebView
     * @param data
     */
    public static final void onClient(final Activity activity, final AbsDownloadWebView mWebView, JSONObject data) {
        // Returns at once on null data; a missing "Enable" becomes "" and matches no branch, and
        // every comparison ignores case.
        if (data == null)
            return;

        String enable = data.optString("Enable", "");
        if (enable.equalsIgnoreCase("exp")) {
        } else if (enable.equalsIgnoreCase("app")) {
            // The package is opened when installed; otherwise the "Url" is opened in a browser,
            // but only when "install" is exactly "1" and the URL is not empty. Any exception is
            // swallowed.
            try {
                String packageName = data.optString("packageName", "");
                String install = data.optString("install", "");
                if (!TextUtils.isEmpty(packageName)) {
                    //判断安装
                    if (APK.isInstalled(APP.getAppContext(), packageName)) {
                        APK.openApk(APP.getAppContext(), packageName);
                    } else {
                        if (install.equalsIgnoreCase("1")) {
                            String siteUrl = data.optString("Url", "");
                            if (!TextUtils.isEmpty(siteUrl)) {
                                APP.openURLByBrowser(siteUrl);
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
        } else if (enable.equalsIgnoreCase("soft")) {
            EntranceLauncher.open(activity, URL.URL_MARKET, true);
        } else if (enable.equalsIgnoreCase("plugin")) {
            Plugin.startPlugin(activity, null);
        } else if (enable.equalsIgnoreCase("lbs")) {
        } else if (enable.equalsIgnoreCase("barcode")) {
            BSUtil.onJumpScan(activity);
        }else if(enable.equalsIgnoreCase("download")){
        	Plugin.startDownload(activity, null);
        } else if (enable.equalsIgnoreCase("cloudshelf") || enable.equalsIgnoreCase("cloudnote")) {
        } else if (enable.equalsIgnoreCase("upfile")) {
            // The optional "uploadUrl" value, or an empty string when absent, is passed to the
            // upload dialog.
            UploadIconUtil.showDialog(activity, data.optString("uploadUrl"));
        } else if (enable.equalsIgnoreCase("booklist")) {
            try {
                String action = data.optString("Action", "");
            } catch (Exception e) {
            }
        } else if (enable.equalsIgnoreCase("apkUpdate")) {
            // The update check runs only when "ShowUpdateWindow" is false or absent, since
            // optBoolean defaults to false.
            boolean isAll = data.optBoolean("ShowUpdateWindow", false);
            if (!isAll) {
                SoftUpdate.checkUpdate();

            }
        } else if (enable.equalsIgnoreCase("MessageCenter")) {
            // 消息中心
            if (activity instanceof ActivityBase)
                ((ActivityBase) activity).getCoverFragmentManager().startFragment(
                        new MessageFragment());
        } else if (enable.equalsIgnoreCase("Experience")) {

        } else if (enable.equalsIgnoreCase("telephone")) {
            try {
                // getJSONObject throws when "telephoneData" is missing or not an object; the catch
                // below then shows the no-phone toast instead of the dialog.
                JSONObject telephoneData = data.getJSONObject("telephoneData");
                final String phone = telephoneData.optString("phone");
                APP.showDialog(APP.getString(R.string.movie_telphone),
                        APP.getString(R.string.do_telephone), R.array.tel_alert_btn,
                        new IDefaultFooterListener() {
                            @Override
                            public void onEvent(int which, Object obj) {
                                // Only footer event 11 dials; other footer events close the dialog
                                // without action.
                                if (which == 11) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_DIAL);
                                    intent.setData(Uri.parse("tel:" + phone));
                                    // resolveActivity returns null when no app handles
                                    // ACTION_DIAL, and the toast shown then avoids the
                                    // ActivityNotFoundException that startActivity would throw.
                                    if (intent.resolveActivity(activity.getPackageManager()) != null) {
                                        activity.startActivity(intent);
                                        Util.overridePendingTransition(activity,
                                                R.anim.push_left_in, R.anim.push_left_out);
                                    } else {
                                        APP.showToast(R.string.telphone_null);
                                    }
                                }
                            }
                        }, null);
            } catch (Exception e) {
                APP.showToast(R.string.telphone_null);
            }

        } else if (enable.equalsIgnoreCase("timeout")) {
            try {
                // Only a CustomWebView exposes the JS callback fragment; for other views, or when
                // the fragment is null, the timeout is ignored.
                if (mWebView instanceof CustomWebView) {
                    JavascriptAction.JsCallback jsListener = ((CustomWebView) mWebView)
                            .getFragment();
                    if (jsListener != null) {
                        jsListener.setIsTimeOut(true);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (enable.equalsIgnoreCase("User")) {
            String action = data.optString("Action");
            // Action values other than "logout" and "StatusChanges" are ignored; after logout the
            // calling activity is finished when one was given.
            if (!STR.isEmptyNull(action)) {
                if (action.equalsIgnoreCase("logout")) {
                    Account.getInstance().logout();
                    if(activity != null) {
                        activity.finish();
                    }
                } else if (action.equalsIgnoreCase("StatusChanges")) {
                    SlideDataManager.getInstance().updateAccountExtInfo();
                }
            }
        } else if (enable.equalsIgnoreCase("search")) {
            try {
                String action = data.optString("Action");
                if (!STR.isEmptyNull(action)) {
                    // Only Action "result" forwards the raw "Data" string, under action
                    // "searchResult", to the search plugin with request code 4.
                    if (action.equalsIgnoreCase("result")) {
                        String jsonData = data.optString("Data");
                        Bundle bundle = new Bundle();
                        bundle.putString("action", "searchResult");
                        bundle.putString("data", jsonData);
                        PluginFactory.launchSearchPlugin(activity, bundle, 4);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (enable.equalsIgnoreCase("pageIdentify")) {
        } else if (enable.equalsIgnoreCase("Sign")) {
        } else if (enable.equalsIgnoreCase("Movie")) {
        } else if (enable.equalsIgnoreCase("Location")) {
            // The page-supplied callback name is passed along so the location result can be
            // returned to that function.
            String jsCallBack = data.optString("Callback");
            getLocation(activity, mWebView, jsCallBack);
        } else if (enable.equalsIgnoreCase("AvatarFrame")){
            String framdata = data.optString("AvatarFrameData");
            AvatarFrameManager.getInstance().saveData(framdata);
        } else if(enable.equalsIgnoreCase("getBookShelfIds")){
            // Without a WebView there is nowhere to send the answer, so the request is dropped.
            if(mWebView != null){
                final String callback = data.optString("Callback");
                // The database read and the callback both run in the runnable posted to the
                // application handler, so the shelf ids are fetched after onClient has returned;
                // the ids string is inserted verbatim in single quotes.
                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        String bookShelfIds = DBAdapter.getInstance().getBookShelfIds();
                        mWebView.loadUrl("javascript:" + callback + "('" + bookShelfIds + "')");
                    }
                });
            }

        } else if (enable.equalsIgnoreCase("cloudNoteDetail")){
            // Builds a NoteBook holding only the "Id" as its unique key and opens the note list
            // page with request code 5. The page is launched from the current activity, while the
            // slide animation is applied to the given one.
            if(activity != null){
                NoteBook noteBook = new NoteBook();
                noteBook.mUnique = data.optString("Id");
                Bundle bundle = new Bundle();
                bundle.putSerializable("NoteBook", noteBook);
                DyncEnterManager.startActivityOrFragmentForResult(APP.getCurrActivity(),
                        DyncEnterManager.makePageUrl("BookNoteListFragment"),
                        bundle, 5, false);
               Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
            }
        }else if(enable.equalsIgnoreCase("Push")){
            // The reminder dialog is posted only when notifications are switched off and no global
            // dialog is showing, which keeps dialogs from stacking.
            boolean notificationSwitchisOn = NotificationSwitch.isEnable(IreaderApplication.getInstance());
            if(!notificationSwitchisOn && !GlobalFieldRely.isShowingGlobalDialog){
                IreaderApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        NotificationSwitch.showDialog(APP.getCurrActivity(), "开启通知才能接收阅读提醒", true);
                    }
                });

            }

        }
    }

    private static void getLocation(final Activity activity, final WebView webView, final String jsCallBack)  {
    }

    public static final void onBDGeofence(JSONObject data) {
    }

    /** 取消打卡 */
    public static final void onUnClock(WebView mWebView) {
        // Calls the page's clientUnClock function with no arguments; the WebView must not be null.
        mWebView.loadUrl("javascript:clientUnClock()");
    }

    /**
     * 广播下载状态的变化
     * 
     * @param mId
     * @param type
     * @param precent
     */
    public static final void downloadBookStatus(int mId, int type, float precent) {
        // The book id always goes in the bundle; only type 1 also adds "percent". Type 1 with 42.5
        // broadcasts ...download.Change with percent 42.5.
        Bundle bundle = new Bundle();
        bundle.putInt("bookid", mId);
        // The initial Cancel action also covers any type outside the listed cases, so type 7
        // broadcasts ...download.Cancel.
        String action = "com.torbedor.iReader.download.Cancel";
        switch (type) {
        case -1:
            action = "com.torbedor.iReader.download.Error";
            break;
        case 0:
            action = "com.torbedor.iReader.download.Cancel";
            break;
        case 2:
            action = "com.torbedor.iReader.download.Pause";
            break;
        case 3:
            action = "com.torbedor.iReader.download.Wait";
            break;
        case -2:
            action = "com.torbedor.iReader.download.Start";
            break;
        case 1:
            action = "com.torbedor.iReader.download.Change";
            bundle.putFloat("percent", precent);
            break;
        case 4:
            action = "com.torbedor.iReader.download.Finish";
            break;
        }
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtras(bundle);
        // No DownloadType is put in this bundle, so jsOnLineDownloadStatus reads it as 0 and
        // routes it to the book callback.
        APP.getAppContext().sendBroadcast(intent);
    }
    
    public static final void downloadApkStatus(FileDownloadInfor property, int msg) {
        // Only downloads of type 6 that carry extended file info are broadcast; others return with
        // nothing sent.
        if (property == null
                || property.mFileInforExt == null
                || property.mType != 6)
            return;

        Context context = APP.getAppContext();
        if (context == null)
            return;

        Bundle bundle = new Bundle();
        // DownloadType 1 is what sends this bundle to the APK protocol in jsOnLineDownloadStatus.
        bundle.putInt("DownloadType", 1);
        bundle.putString("FileName", property.mFileName);
        // Error is the default, so an msg outside 3, 4 and 5, or msg 4 with an unlisted
        // downloadStatus, is broadcast as an error.
        String action = "com.torbedor.iReader.download.Error";
        switch (msg) {
        case 3:
            action = "com.torbedor.iReader.download.Change";
            // The stored percentage is narrowed to float for the "percent" extra.
            float precent = (float) property.mDownload_INFO.mPercentage;
            bundle.putFloat("percent", precent);
            break;
        case 4:
            // For msg 4 the action follows the current download status; status 1 behaves like msg
            // 3 and also carries the percentage.
            switch (property.mDownload_INFO.downloadStatus) {
                case 0:
                    action = "com.torbedor.iReader.download.Cancel";
                    break;
                case 2:
                    action = "com.torbedor.iReader.download.Pause";
                    break;
                case 3:
                    action = "com.torbedor.iReader.download.Wait";
                    break;
                case 1:
                    action = "com.torbedor.iReader.download.Change";
                    float percent = (float) property.mDownload_INFO.mPercentage;
                    bundle.putFloat("percent", percent);
                    break;
                case 4:
                    action = "com.torbedor.iReader.download.Finish";
                    break;
            }
            break;
        case 5:
            action = "com.torbedor.iReader.download.Cancel";
            // A cancel for msg 5 also carries the package name taken from the extended file info.
            bundle.putString("PackageName", property.mFileInforExt.getPackName());
            break;
        default:
            break;
        }
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtras(bundle);
        // The broadcast uses APP.getAppContext() again rather than the context checked above.
        APP.getAppContext().sendBroadcast(intent);
    }

    public static final void jsOnLineDownloadStatus(CustomWebView webView, String callback,
            Bundle bundle) {
        // Nothing happens without a WebView or bundle; the callback name is passed through
        // unchanged to the chosen handler.
        if (webView == null || bundle == null)
            return;
        // A missing DownloadType reads as 0 and goes to the book callback, as do all values other
        // than 1.
        int type = bundle.getInt("DownloadType", 0);
        switch (type) {
        case 1:
            mJSApkProtocol.jsOnlineDownloadApkCallBack(webView, callback, bundle);
            break;
        default:
            mJSBookProtocol.jsOnlieDownloadBookCallback(webView, callback, bundle);
            break;
        }
    }
}
