/*
 * Static hub for the reader app's process-wide state and startup and shutdown. The Application
 * callbacks run first (onApplicationAttachBaseContext, then onApplicationCreated, which stores
 * mAppContext). Later initAPPData, initAPPOnWelcome or init() runs initAPP, which sets up storage,
 * preferences, databases and theme, and initOnThread, which sets up receivers, plugins, fonts and
 * services. Volatile flags keep each stage from running twice. The activity set through
 * setCurrActivity decides which Handler receives every toast, progress and dialog message, and
 * where startActivity and bindService go. onAppExit undoes initialisation, resets the flags and
 * either kills the process or routes back to the bookshelf.
 */
package com.torbedor.iReader.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.extend.swipeRefreshLayout.ZYSwipeRefreshLayout;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.AbsListView;

import com.bun.miitmdid.core.JLibrary;
import com.vellelor.iReader.ui.activity.WelcomeActivity;
import com.ta.utdid2.device.UTDevice;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.ExtraDbManager;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.DB.TableUpgrader;
import com.torbedor.iReader.JNI.Jni;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.reflect.TypefaceManager;
import com.torbedor.iReader.Platform.Collection.CollectionManager;
import com.torbedor.iReader.Platform.msg.channel.ChannelManager;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountObserver;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.manager.ManagerFileInternal;
import com.torbedor.iReader.bookshelf.search.BookSearchManager;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.core.drm.DRMHelper;
import com.torbedor.iReader.core.drm.DrmCallback;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.core.softUpdate.HotfixInstallReceiver;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.module.proxy.AdProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.OrderRetrieve;
import com.torbedor.iReader.online.ReadRecordManager;
import com.torbedor.iReader.out.Logger;
import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.DictPlugin;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.SkinHelper;
import com.torbedor.iReader.plugin.dync.DyncManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.service.BackgroundService;
import com.torbedor.iReader.service.ScreenFilterService;
import com.torbedor.iReader.service.SubscribeService;
import com.torbedor.iReader.service.SyncIntentService;
import com.torbedor.iReader.service.VoiceService;
import com.torbedor.iReader.theme.AbsTheme;
import com.torbedor.iReader.thirdplatform.push.UmengPushAgent;
import com.torbedor.iReader.theme.DefaultTheme;
import com.torbedor.iReader.theme.ITheme;
import com.torbedor.iReader.theme.base.ThemeFragmentActivity;
import com.torbedor.iReader.tools.ApkInstaller;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ReadSettings;
import com.torbedor.iReader.tools.SdCardUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.net.ConnectivityChangeReceiver;
import com.torbedor.net.DnsUtils;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.HTTP;

import analytics.Analytics;
import analytics.AnalyticsListener;
import cleaner.DirCleaner;
import com.torbedor.iReader.out.SharedPrefsHelper;
import com.torbedor.iReader.dns.net.DnsJsonUtil;
import com.torbedor.iReader.core.ebk3.EBK3DownloadManager;
import com.torbedor.iReader.dns.DnsManager;
import imageload.LoadPolicy;
import imageload.PauseOnScrollListener;
import launcher.ServiceLauncher;
import com.torbedor.monitor.MonitorEnv;
import com.torbedor.monitor.MonitorQueueHandler;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import app.readtime.ReadStatTracker;
import resource.ResourceManager;
import storage.BookStorageIndex;
import table.BookCacheDb;
import table.ChapterTable;
import table.FootTable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public class APP {
    /**
     * Set by setmAppContext during onApplicationCreated, and read by initAPP, receiver
     * registration, getTheme and shutdown. It is separate from getAppContext, which returns the
     * IreaderApplication instance directly.
     */
    private static Context mAppContext;
    /**
     * Together with currBookIndex this tracks one book and its BOOK_STATUS_* value, for the
     * canBookAppend and canBookOpen checks. It stays null until setCurrBook is first called.
     */
    private static String currBookName;
    private static int currBookIndex = 0;
    public static boolean mIsWifiPlay = false;
    /**
     * Status values stored in currBookIndex through setCurrBook. The can* checks compare only
     * against 0 (free) and 2 (appended).
     */
    public static final int BOOK_STATUS_FREE = 0;
    public static final int BOOK_STATUS_APPENDING = 1;
    public static final int BOOK_STATUS_APPENDED = 2;
    public static final int BOOK_STATUS_OPEN = 3;
    public static boolean mNeedRefreshReadTime;

    /**
     * Reads isSwitchingUser, which is declared further down; static fields are visible anywhere in
     * the class.
     */
    public static boolean isSwitchUser() {
        return isSwitchingUser;
    }

    public static void setSwitchUser(boolean switchUser) {
        isSwitchingUser = switchUser;
    }

    private static boolean isSwitchingUser = false;

    private static boolean enableScrollToLeft = true;
    private static boolean enableScrollToRight = true;

    /**
     * Applies one value to both directions at once; the per-direction setters below can later make
     * them differ.
     */
    public static void setEnableGestrueScroll(boolean enable) {
        setEnableScrollToLeft(enable);
        setEnableScrollToRight(enable);
    }

    public static void setEnableScrollToLeft(boolean enable) {
        enableScrollToLeft = enable;
    }

    public static void setEnableScrollToRight(boolean enable) {
        enableScrollToRight = enable;
    }

    public static boolean getEnableScrollToLeft() {
        return enableScrollToLeft;
    }

    /**
     * Returns the right-hand flag that setEnableScrollToRight or setEnableGestrueScroll stored.
     */
    public static boolean getEnableScrollToRigh() {
        return enableScrollToRight;
    }

    /**
     * status should be one of the BOOK_STATUS_* constants. Any other value makes canBookAppend and
     * canBookOpen reject the same book name.
     */
    public static void setCurrBook(String bookName, int status) {
        currBookName = bookName;
        currBookIndex = status;
    }

    /**
     * Resets to an empty name with status 0. After this, any book passes both can* checks,
     * including a book with an empty name, because its status is 0.
     */
    public static void clearBookStatus() {
        currBookName = "";
        currBookIndex = 0;
    }

    /**
     * A book can be appended when it is not the tracked book or the tracked status is free.
     * Example: after setCurrBook("A", 1), canBookAppend("A") is false and canBookAppend("B") is
     * true. bookName must not be null, because equals is called on it.
     */
    public static boolean canBookAppend(String bookName) {
        return !bookName.equals(currBookName) || currBookIndex == 0;
    }

    /**
     * Looser than canBookAppend: the tracked book can also be opened once it is appended (2).
     * Example: after setCurrBook("A", 2), canBookOpen("A") is true while canBookAppend("A") is
     * false. With status 1 or 3 it is false. bookName must not be null.
     */
    public static boolean canBookOpen(String bookName) {
        return !bookName.equals(currBookName) || currBookIndex == 0 || currBookIndex == 2;
    }

    /**
     * Cleared by onAppExit.
     */
    public static boolean isStartBookShelf = false;

    private APP() {
    }

    /**
     * Runs before onCreate, so the crash handler is installed before PluginManager and anything
     * later can fail.
     */
    public static void onApplicationAttachBaseContext(Application app) {
        CrashHandler.getInstance().init(app, false);
        PluginManager.init(app);
    }

    /**
     * Runs once per process from the Application's onCreate. It stores the context that initAPP
     * and receiver registration need later, loads the cached account, and queues a
     * VersionUpdateTask through PostRunnable.
     */
    public static void onApplicationCreated(Application app) {
        File file = app.getDir("", Context.MODE_PRIVATE);
        if (file != null && file.exists()) {
            file.delete();
        }

        // Fixes one refresh style for every ZYSwipeRefreshLayout created afterwards.
        ZYSwipeRefreshLayout.setRefreshStyle(3);

        // Push registration happens only in the process that isMainProcess accepts, so the plugin
        // process does not register a second time.
        if (isMainProcess()) {
            UmengPushAgent.onApplicationCreate(IreaderApplication.getInstance());
        }

        // Builds ViewConfiguration for the application context early. Any failure is logged and
        // startup continues.
        try {
            ViewConfiguration.get(app);
        } catch (Throwable e) {
            LOG.e(e);
        }

        // Must run before initAPP, because initAPP and the register* methods dereference
        // mAppContext.
        APP.setmAppContext(app);
        //加载本地缓存的用户信息
        Account.getInstance().loadAccount(APP.getAppContext());

        // The manager is disabled before it is initialised.
        CollectionManager.setEnabled(false);
        CollectionManager.init(app);

        // The manufacturer check is case-insensitive, because the string is lowercased before
        // contains.
        if (!Build.MANUFACTURER.toLowerCase().contains("samsung")) {
            JLibrary.InitEntry(mAppContext);
        }
        new PostRunnable(new VersionUpdateTask()).post();
    }

    /**
     * Finds this process's entry in the running-process list by pid. It returns false only when
     * that entry's name is the plugin process name. Everything else returns true: an unmatched
     * pid, a null ActivityManager, or any exception, including a null process list.
     */
    public static boolean isMainProcess() {
        try {
            final int pid = android.os.Process.myPid();
            final ActivityManager activityManager =
                    (ActivityManager) IreaderApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                    if (appProcess.pid == pid) {
                        if (appProcess.processName.equals("com.torbedor.plugin.process")) {
                            return false;
                        } else {
                            return true;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            return true;
        }
        return true;
    }

    /**
     * Error-stream monitoring turns on only if the config file exists, is non-empty, and
     * MonitorEnv accepts its contents. The MonitorQueueHandler is created and started in every
     * case, so getMonitorQueueHandler is non-null after this runs.
     */
    static void initMonitor() {
        final String MONITOR_CONF = "/sdcard/monitor.conf";
        boolean enableErrMonitor = false;
        if (FILE.isExist(MONITOR_CONF)) {
            final String conf = FILE.read(MONITOR_CONF);
            if (!TextUtils.isEmpty(conf)) {
                enableErrMonitor = (new MonitorEnv()).isMonitorErrStream(conf);
            }
        }

        monitorQueueHandler = new MonitorQueueHandler();
        monitorQueueHandler.start();

        if (enableErrMonitor) {
            LOG.enableErrMonitor();
        }
    }

    /**
     * Loads a stored DNS override map into DnsUtils. If the preference is missing, the default ""
     * is not valid JSON, so the JSONObject constructor throws; the failure is only logged and
     * DnsUtils is left unchanged.
     */
    static void initDnsConfig() {
        try {
            String dnsString = SPHelper.getInstance().getString("dns_config", "");
            JSONObject json = new JSONObject(dnsString);
            ConcurrentHashMap<String, List<InetAddress>> map = DnsJsonUtil.parseDnsConfig(json, false);
            // A null map skips setConfigDNS. An empty map is still installed, and the raw string
            // is logged for diagnosis.
            if (map != null) {
                if (map.isEmpty()) {
                    LOG.I("http", "dns config empty:" + dnsString);
                }
                DnsUtils.setConfigDNS(map);
            } else {
                LOG.I("http", "dns config is null:" + dnsString);
            }
        } catch (Throwable e) {
            LOG.I("http", "set dns Config fail:" + e.getMessage());
        }
    }

    /**
     * Returns null until initMonitor has run.
     */
    public static MonitorQueueHandler getMonitorQueueHandler() {
        return monitorQueueHandler;
    }

    private static MonitorQueueHandler monitorQueueHandler;
    /**
     * Monitor for initFont, so concurrent callers load fonts only once.
     */
    private static Object lock = new Object();
    public static final String VERSION = "apk_version";
    public static final String THEME_VERSION = "3";
    public static int mOnlineCurrURLIndex = 0;
    private static SkinHelper skinHelper = new SkinHelper();
    /**
     * Both receivers are created once per class load. initOnThread registers them and onAppExit
     * unregisters them through the same references, which unregistering requires.
     */
    private static ConnectivityChangeReceiver connectivityReceiver = new ConnectivityChangeReceiver();
    private static HotfixInstallReceiver hotfixInstallReceiver = new HotfixInstallReceiver();
    /**
     * Volatile so a foreground flag written on one thread is seen on others.
     */
    public static volatile boolean sIsFontground = false;

    public static boolean isInited() {
        return isInited;
    }

    public static void setIsInit(boolean is) {
        isInited = is;
    }

    /**
     * The three volatile init flags form a small state machine. isIniting is true while initAPP
     * runs; isInited is true once it finishes; isThreadInited is true once initOnThread starts.
     * onAppExit clears isInited and isIniting but not isThreadInited, so initOnThread does not run
     * again in the same process.
     */
    private static volatile boolean isInited = false;

    private static boolean isPluginInited = false;

    private static volatile boolean isIniting = false;
    private static volatile boolean isThreadInited = false;

    public static boolean isInitThreadFinish() {
        return isInitThreadFinished;
    }

    /**
     * Cleared by onAppExit; nothing in this class sets it to true.
     */
    static boolean isInitThreadFinished = false;

    /**
     * Reads Context.MODE_MULTI_PROCESS through reflection and caches it, with -100 meaning "not
     * yet read". If the field is missing or unreadable, the cache is pinned to 0, so later calls
     * return 0 without retrying.
     */
    public static int getPreferenceMode() {
        if (preferenceModeCache != -100) {
            return preferenceModeCache;
        }

        try {
            Field field = Context.class.getField("MODE_MULTI_PROCESS");
            preferenceModeCache = field.getInt(null);
            return preferenceModeCache;
        } catch (IllegalArgumentException e) {
            preferenceModeCache = 0;
            return 0;
        } catch (IllegalAccessException e) {
            preferenceModeCache = 0;
            return 0;
        } catch (NoSuchFieldException e) {
            preferenceModeCache = 0;
            return 0;
        }
    }

    private static int preferenceModeCache = -100;

    private static boolean isTransparent = false;

    /**
     * Holds a strong reference to the current Activity. Every UI helper below does nothing, or
     * falls back to the application handler, when it is null.
     */
    @SuppressLint("StaticFieldLeak")
    private static Activity currActivity = null;
    public static boolean isOnlineBack = false;

    @SuppressLint("StaticFieldLeak")
    public static Activity welcomeActivity = null;

    public static boolean appIsLock = false;

    /**
     * Synchronised on the class together with getCurrHandler(), so the handler lookup sees a
     * consistent activity.
     */
    public static synchronized void setCurrActivity(Activity activity) {
        currActivity = activity;
    }

    /**
     * Always the IreaderApplication singleton, even before setmAppContext has run.
     */
    public static Context getAppContext() {
        return IreaderApplication.getInstance();
    }

    public static String getString(int res) {
        return getResources().getString(res);
    }

    public static String getString(String key, String def) {
        if (key == null || !key.startsWith("@string/")) {
            return def;
        }
        int resId = getResources().getIdentifier(key, "string", getAppContext().getPackageName());
        if (resId == 0) {
            return def;
        }
        try {
            return getResources().getString(resId);
        } catch (IndexOutOfBoundsException e) {
            return def;
        }
    }

    public static Resources getResources() {
        return IreaderApplication.getInstance().getResources();
    }

    public static String getPackageName() {
        return getAppContext().getPackageName();
    }

    /**
     * Not synchronised, unlike the setter, so a read may race with setCurrActivity.
     */
    public static Activity getCurrActivity() {
        return currActivity;
    }

    public static int getOnlineCurrIndex() {
        return mOnlineCurrURLIndex;
    }

    public static void setOnlineCurrIndex(int index) {
        mOnlineCurrURLIndex = index;
    }

    @SuppressLint("StaticFieldLeak")
    public static AbsTheme mITheme;

    /**
     * Requires setmAppContext to have run first. If mAppContext is null the process kills itself
     * instead of returning a theme. Otherwise it returns whatever initTheme stored, which is null
     * if initTheme has not run or failed.
     */
    public static ITheme getTheme() {
        if (mAppContext == null) {
            Process.killProcess(Process.myPid());
        }
        return mITheme;
    }

    /**
     * Handler lookup used by every send* helper. An ActivityBase or WelcomeActivity supplies its
     * own handler; any other activity, or none, falls back to the application's handler. Messages
     * therefore reach the foreground screen when it has a handler.
     */
    public synchronized static Handler getCurrHandler() {
        if (currActivity != null) {
            if (currActivity instanceof ActivityBase) {
                return ((ActivityBase) currActivity).getHandler();
            } else if (currActivity instanceof WelcomeActivity) {
                return ((WelcomeActivity) currActivity).getHandler();
            }
            return IreaderApplication.getInstance().getHandler();
        }
        return IreaderApplication.getInstance().getHandler();
    }

    /**
     * Same resolution as getCurrHandler() but for a caller-supplied activity, so a message can
     * target a screen that is not currActivity.
     */
    public static Handler getCurrHandler(Activity curActivity) {
        if (curActivity != null) {
            if (curActivity instanceof ActivityBase) {
                return ((ActivityBase) curActivity).getHandler();
            } else if (curActivity instanceof WelcomeActivity) {
                return ((WelcomeActivity) curActivity).getHandler();
            }
            return IreaderApplication.getInstance().getHandler();
        }
        return IreaderApplication.getInstance().getHandler();
    }

    /**
     * Starting is skipped without notice when no activity is tracked, because the intent is
     * launched from that activity.
     */
    public static void startActivity(Intent intent) {
        if (currActivity != null) {
            currActivity.startActivity(intent);
        }
    }

    public static void startActivityForResult(Intent intent, int mode) {
        if (currActivity != null) {
            currActivity.startActivityForResult(intent, mode);
        }
    }

    /**
     * The binding belongs to currActivity, so unbindService must run while the same activity is
     * still current.
     */
    public static void bindService(Intent intent,
                                   ServiceConnection conn, int mode) {
        if (currActivity != null) {
            currActivity.bindService(intent, conn, mode);
        }
    }

    public static void unbindService(ServiceConnection conn) {
        if (currActivity != null) {
            currActivity.unbindService(conn);
        }
    }

    // ///////////////////////////////////////////////////////////////////////
    // /// Handler Message
    // ///////////////////////////////////////////////////////////////////////

    public static void sendMessage(Message msg) {
        // Every send helper below checks the handler first and then asks for it again for each
        // step. The lookup picks the handler from currActivity at call time.
        if (getCurrHandler() != null) {
            getCurrHandler().sendMessage(msg);
        }
    }

    public static void sendEmptyMessage(int what) {
        if (getCurrHandler() != null) {
            getCurrHandler().sendEmptyMessage(what);
        }
    }

    public static void sendEmptyMessage(int what, long delayMillis) {
        if (getCurrHandler() != null) {
            getCurrHandler().sendEmptyMessageDelayed(what, delayMillis);
        }
    }

    /**
     * Takes the Message from the handler's pool with obtainMessage rather than allocating one,
     * then fills what and obj.
     */
    public static void sendMessage(int what, Object obj) {
        if (getCurrHandler() != null) {
            Message msg = getCurrHandler().obtainMessage();
            msg.what = what;
            msg.obj = obj;
            getCurrHandler().sendMessage(msg);
        }
    }

    /**
     * Routes to the given activity's handler, which lets the progress-dialog overloads reach a
     * screen other than currActivity.
     */
    public static void sendMessage(Activity curActivity, int what, Object obj) {
        if (getCurrHandler(curActivity) != null) {
            Message msg = getCurrHandler(curActivity).obtainMessage();
            msg.what = what;
            msg.obj = obj;
            getCurrHandler(curActivity).sendMessage(msg);
        }
    }

    public static void sendMessage(int what, Object obj, Bundle bundle) {
        if (getCurrHandler() != null) {
            Message msg = getCurrHandler().obtainMessage();
            msg.what = what;
            msg.obj = obj;
            msg.setData(bundle);
            getCurrHandler().sendMessage(msg);
        }
    }

    /**
     * Carries two int arguments instead of an object, for codes whose receivers read arg1 and
     * arg2.
     */
    public static void sendMessage(int what, int arg1, int arg2) {
        if (getCurrHandler() != null) {
            Message msg = getCurrHandler().obtainMessage();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            getCurrHandler().sendMessage(msg);
        }
    }

    public static void sendMessageDelay(int what, Object obj, long delayMillis) {
        if (getCurrHandler() != null) {
            Message msg = getCurrHandler().obtainMessage();
            msg.what = what;
            msg.obj = obj;
            getCurrHandler().sendMessageDelayed(msg, delayMillis);
        }
    }

    public static void sendMessageDelay(Message msg, long delayMillis) {
        if (getCurrHandler() != null) {
            getCurrHandler().sendMessageDelayed(msg, delayMillis);
        }
    }

    /**
     * Removes pending messages with this code from the current handler only. Messages queued on
     * another activity's handler stay.
     */
    public static void removeMessage(int what) {
        if (getCurrHandler() != null) {
            getCurrHandler().removeMessages(what);
        }
    }

    /**
     * Leaves metrics unchanged when no activity is tracked, so callers should pre-fill defaults.
     */
    public static void getMetrics(DisplayMetrics metrics) {
        if (currActivity != null) {
            Display display = currActivity.getWindowManager()
                    .getDefaultDisplay();
            display.getMetrics(metrics);
        }
    }

    /**
     * The text travels as obj of message code 2. The handler that receives it shows the toast, so
     * this may be called from any thread.
     */
    public static void showToast(String msg) {
        sendMessage(2, msg);
    }

    /**
     * Styled text goes through message code 20, so the receiver can tell it apart from plain
     * strings.
     */
    public static void showToast(Spanned msg) {
        sendMessage(20, msg);
    }

    public static void showToast(int resId) {
        showToast(getString(resId));
    }

    /**
     * The cancel listener and its parameter are stored on the activity first, then message 3
     * carries the tips. The listener is stored only for ActivityBase screens, but the message is
     * sent for any tracked activity.
     */
    public static void showProgressDialog(String tips, CancelCallback cb,
                                          Object param) {
        if (currActivity != null) {
            if (currActivity instanceof ActivityBase) {
                ((ActivityBase) currActivity).setDialogListener(cb, param);
            }
            sendMessage(3, tips);
        }
    }

    public static void showProgressDialog(String tips, CancelCallback cb) {
        if (currActivity != null) {
            if (currActivity instanceof ActivityBase) {
                ((ActivityBase) currActivity).setDialogListener(cb, null);
            }
            sendMessage(3, tips);
        }
    }

    /**
     * Like the overload above, but both the listener and the message target the given activity
     * instead of currActivity.
     */
    public static void showProgressDialog(Activity activity, String tips, CancelCallback cb,
                                          Object param) {
        if (activity != null) {
            if (activity instanceof ActivityBase) {
                ((ActivityBase) activity).setDialogListener(cb, param);
            }
            sendMessage(activity, 3, tips);
        }
    }

    public static void showProgressDialog(Activity activity, String tips, CancelCallback cb) {
        if (activity != null) {
            if (activity instanceof ActivityBase) {
                ((ActivityBase) activity).setDialogListener(cb, null);
            }
            sendMessage(activity, 3, tips);
        }
    }

    /**
     * Returns null unless the current screen is an ActivityBase.
     */
    public static WindowControl getWindowControl() {
        if (currActivity != null && currActivity instanceof ActivityBase) {
            return ((ActivityBase) currActivity).getWindowControl();
        }
        return null;
    }

    /**
     * Sends message 3 with no cancel listener. Any listener set by an earlier call stays on the
     * activity.
     */
    public static void showProgressDialog(String tips) {
        if (currActivity != null) {
            sendMessage(3, tips);
        }

    }

    /**
     * Sends message code 4 to the current handler only while an activity is tracked.
     */
    public static void hideProgressDialog() {
        if (currActivity != null) {
            sendEmptyMessage(4);
        }
    }

    /**
     * Called directly on the activity, not through the handler, so it must run on the UI thread.
     */
    public static void cancelProgressDialog() {
        if (currActivity != null && currActivity instanceof ActivityBase) {
            ((ActivityBase) currActivity).cancelProgressDialog();
        }
    }

    /**
     * The listener is attached before the message is queued, so it is in place when the dialog
     * built from message 3100 fires. obj is a two-element {title, text} array with an empty title.
     */
    public static void showDialog(String text,
                                  IDefaultFooterListener listener, Object param) {
        if (currActivity != null && currActivity instanceof ActivityBase) {
            ((ActivityBase) currActivity).setDialogEventListener(listener,
                    param);
        }
        String[] messages = new String[]{"", text};
        sendMessage(3100, messages);
    }

    public static void showDialog(String title, String text,
                                  IDefaultFooterListener listener, Object param) {

        if (currActivity != null && currActivity instanceof ActivityBase) {
            ((ActivityBase) currActivity).setDialogEventListener(listener,
                    param);
        }

        String[] messages = new String[]{title, text};
        sendMessage(3100, messages);
    }

    /**
     * Uses message code 3103 and carries resID in arg1. If there is no handler, a plain Message is
     * built and sendMessage then drops it, because sendMessage also needs a handler.
     */
    public static void showDialog(String text, int resID,
                                  IDefaultFooterListener listener, Object param) {
        if (currActivity != null && currActivity instanceof ActivityBase) {
            ((ActivityBase) currActivity).setDialogEventListener(listener,
                    param);
        }
        String[] messages = new String[]{"", text};
        Message msg;
        if (getCurrHandler() != null) {
            msg = getCurrHandler().obtainMessage();
        } else {
            msg = new Message();
        }
        msg.what = 3103;
        msg.arg1 = resID;
        msg.obj = messages;
        sendMessage(msg);
    }

    public static void showDialog(String title, String text, int resID,
                                  IDefaultFooterListener listener, Object param) {
        if (currActivity != null && currActivity instanceof ActivityBase) {
            ((ActivityBase) currActivity).setDialogEventListener(listener,
                    param);
        }

        String[] messages = new String[]{title, text};
        Message msg;
        if (getCurrHandler() != null) {
            msg = getCurrHandler().obtainMessage();
        } else {
            msg = new Message();
        }
        msg.what = 3103;
        msg.arg1 = resID;
        msg.obj = messages;
        sendMessage(msg);
    }

    /**
     * Adapts the CancelCallback through wrapDialogListener and delegates to the
     * IDefaultFooterListener overload.
     */
    public static void showDialog(String title, String text, int resID,
                                  final CancelCallback listener, Object param) {
        showDialog(title, text, resID, wrapDialogListener(listener), param);
    }

    /**
     * Same {title, text} payload as showDialog, sent as code 3102.
     */
    public static void showDialog_Cancel(String title, String text,
                                         IDefaultFooterListener listener, Object param) {
        if (currActivity != null && currActivity instanceof ActivityBase) {
            ((ActivityBase) currActivity).setDialogEventListener(listener,
                    param);
        }
        String[] messages = new String[]{title, text};
        sendMessage(3102, messages);
    }

    /**
     * Same {title, text} payload, sent as code 3101. showDialog_OK reaches this through a wrapped
     * CancelCallback.
     */
    public static void showDialog_OK_new(String titile, String text,
                                         IDefaultFooterListener listener, Object param) {
        if (currActivity != null && currActivity instanceof ActivityBase) {
            ((ActivityBase) currActivity).setDialogEventListener(listener,
                    param);
        }
        String[] messages = new String[]{titile, text};
        sendMessage(3101, messages);
    }

    public static void showDialog_OK(String title, String text,
                                     final CancelCallback listener, Object param) {
        showDialog_OK_new(title, text, wrapDialogListener(listener), param);
    }

    /**
     * Uses code 3103 like showDialog with resID, and adds arg2: 0 when isCancelable is true and 1
     * when it is false. Unlike that overload, it calls getCurrHandler().obtainMessage() without a
     * null check.
     */
    public static void showDialog_custom(String title, String text, int resID,
                                         IDefaultFooterListener listener, boolean isCancelable,
                                         Object param) {
        if (currActivity != null && currActivity instanceof ActivityBase) {
            ((ActivityBase) currActivity).setDialogEventListener(listener,
                    param);
        }

        String[] messages = new String[]{title, text};
        Message msg = getCurrHandler().obtainMessage();
        msg.what = 3103;
        msg.arg1 = resID;
        msg.arg2 = isCancelable ? 0 : 1;
        msg.obj = messages;
        sendMessage(msg);
    }

    /**
     * Also passes the key listener to the activity, so key presses on the dialog reach it together
     * with the footer events.
     */
    public static void showDialog_custom(String title, String text,
                                         int resID, IDefaultFooterListener listener, boolean isCancelable,
                                         Object param, OnKeyListener onKeyListener) {
        if (currActivity != null && currActivity instanceof ActivityBase) {
            ((ActivityBase) currActivity).setDialogEventListener(listener,
                    param, onKeyListener);
        }

        String[] messages = new String[]{title, text};
        Message msg = getCurrHandler().obtainMessage();
        msg.what = 3103;
        msg.arg1 = resID;
        msg.arg2 = isCancelable ? 0 : 1;
        msg.obj = messages;
        sendMessage(msg);
    }

    public static void showDialog_custom(String titile, String text,
                                         int resID, final CancelCallback listener, boolean isCancelable,
                                         Object param) {
        showDialog_custom(titile, text, resID, wrapDialogListener(listener),
                isCancelable, param);
    }

    public static void showDialog_custom(String titile, String text,
                                         int resID, final CancelCallback listener, boolean isCancelable,
                                         Object param, OnKeyListener onKeyListener) {
        showDialog_custom(titile, text, resID, wrapDialogListener(listener),
                isCancelable, param, onKeyListener);
    }


    public static String getUserName2() {
        return Account.getInstance().getUserName();
    }


    /**
     * Each call makes a new ListenerDialogWrapper around the given CancelCallback, so dialog
     * footer events reach code that only implements onCancel.
     */
    private static IDefaultFooterListener wrapDialogListener(
            final CancelCallback listener) {
        return new ListenerDialogWrapper(listener);
    }

    /**
     * Sends the text as the UTF-8 body of a request to the URL, after URL.appendURLParam adds the
     * common parameters. Empty or null text returns without sending. The result goes to
     * FeedbackCallback. UTF-8 is a standard charset, so the empty catch is never reached in
     * practice.
     */
    public static void onFeedBackAndAskBook(String url, String str) {
        if (TextUtils.isEmpty(str))
            return;

        HttpChannel request = new HttpChannel();
        request.setOnHttpEventListener(new FeedbackCallback());
        url = URL.appendURLParam(url);
        try {
            request.getUrlString(url, str.getBytes("UTF-8"));

        } catch (UnsupportedEncodingException e) {
        }

    }

    public static boolean openURLByBrowser(String url) {
        try {
            if (url.startsWith("HTTPS://"))
                url = url.replaceFirst("HTTPS://", "https://");
            else if (url.startsWith("HTTP://"))
                url = url.replaceFirst("HTTP://", "http://");
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Returns true even when no activity is tracked and nothing was launched. Only a parse
            // or launch exception, or a null url, returns false.
            if (currActivity != null) {
                currActivity.startActivity(intent);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Redirects PATH.shared_Prefs and PATH.databse_path to the real directories the platform uses.
     * Each path is written only when its parent directory exists and is writable, and it always
     * ends with "/".
     */
    static class PathInitializer {
        /**
         * Cached reflective handle to the hidden ContextWrapper.getSharedPrefsFile(String). While
         * it is null, initSharedPrefsPath does nothing.
         */
        private static Method sharedPrefsFileMethod;

        /**
         * Looks the method up once and caches it. Every failure is printed and reported as false,
         * so a later call tries the lookup again.
         */
        static boolean isSharedPrefsFileAvailable() {
            if (sharedPrefsFileMethod != null)
                return true;
            try {
                Class[] params = new Class[]{String.class};
                sharedPrefsFileMethod = Class
                        .forName("android.content.ContextWrapper").getMethod(
                                "getSharedPrefsFile", params);
                return true;
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Must follow a true isSharedPrefsFileAvailable. It asks the platform for a preferences
         * file and keeps only that file's parent directory.
         */
        static void initSharedPrefsPath(Context context) {
            if (sharedPrefsFileMethod == null)
                return;
            File sharedPrefs = null;
            try {
                sharedPrefs = (File) sharedPrefsFileMethod.invoke(context,
                        "");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (sharedPrefs == null) {
                return;
            }
            File parent = sharedPrefs.getParentFile();
            if (parent == null || !parent.isDirectory() || !parent.canWrite()) {
                return;
            }
            PATH.shared_Prefs = parent.getAbsolutePath();
            if (!PATH.shared_Prefs.endsWith("/"))
                PATH.shared_Prefs += "/";
        }

        /**
         * Uses the platform's location for the database named iReader.db, and takes its parent as
         * the database directory. The file itself need not exist.
         */
        static void initDatabasePath(Context context) {
            File database = context.getDatabasePath("iReader.db");
            if (database == null)
                return;
            File parent = database.getParentFile();
            if (parent == null || !parent.isDirectory() || !parent.canWrite())
                return;
            PATH.databse_path = parent.getAbsolutePath();
            if (!PATH.databse_path.endsWith("/"))
                PATH.databse_path += "/";
        }
    }

    public static void setmAppContext(Context ctx) {
        mAppContext = ctx;
    }

    /**
     * Main synchronous startup. Order matters: SD card state and the cache directory come first,
     * then Device and PATH. Next the path overrides, then the preference helpers, which
     * initSlideTimeLimit and the database setup read. The databases and table migrations follow,
     * then account hooks, config, theme and cache cleanup. It needs setmAppContext to have run.
     */
    public static void initAPP() {
        SdCardUtil.init(false);
        LOG.I("LOG", "-------initAPPData---------" + Process.myPid());
        VolleyLoader.getInstance()
                .init(PATH.getCacheDir(), "");

        // PATH.init runs before the PathInitializer calls, which then overwrite its preference and
        // database paths when the real directories pass their checks.
        Device.init();
        PATH.init();

        if (PathInitializer.isSharedPrefsFileAvailable()) {
            PathInitializer.initSharedPrefsPath(mAppContext);
        }
        PathInitializer.initDatabasePath(mAppContext);

        // Must come after mAppContext is set. It reads the first signing certificate into
        // Jni.packageSignature.
        initPackageSignature();

        SPHelper.getInstance().init();
        SPHelperTemp.getInstance().init();
        SharedPrefsHelper.getInstance().init(mAppContext);

        initSlideTimeLimit();

        // The preference helpers are initialised above, so the table setup can read the
        // UPDATE_TABLE_HIGHLIGHT flag.
        DBAdapter.getInstance().init();

        ExtraDbManager.getInstance().init();

        BookCacheDb.getInstance().init();
        // One-time highlight-table update. The flag is written before updateHighLightTable runs,
        // so the update is attempted at most once per install, even if it fails.
        if (!SPHelperTemp.getInstance().getBoolean("UPDATE_TABLE_HIGHLIGHT", false)) {
            SPHelperTemp.getInstance().setBoolean("UPDATE_TABLE_HIGHLIGHT", true);
            DBAdapter.getInstance().updateHighLightTable();
        }

        // Registers the static listener objects declared near the end of this class.
        Account.getInstance().addAccountChangeCallback(accountChangeCallback);
        Account.getInstance().setChangeListener(accountListener);
        EBK3DownloadManager.getInstance().start();

        FeeManager.getInstance().reset();

        // the reading theme files that ship in assets (text styles), then ConfigMgr's lists of them
        ManagerFileInternal.getInstance().initResTheme();
        // Loads the configuration after the theme files are in place, because initTheme reads
        // mReaderSkin from it next.
        ConfigMgr.getInstance().load();

        initTheme();

        initDirTempVersion();

        // Runs the index operations in a fixed order: init, clean, compact, then checkIndex on the
        // compacted result.
        BookStorageIndex.getInstance().init();
        BookStorageIndex.getInstance().clean();
        BookStorageIndex.getInstance().compact();

        BookStorageIndex.getInstance().checkIndex();

        // The migrations run every start, strictly in number order, so a later step can build on
        // an earlier one.
        TableUpgrader.migrate1();
        TableUpgrader.migrate2();
        TableUpgrader.migrate3();
        TableUpgrader.migrate4();
        TableUpgrader.migrate5();
        TableUpgrader.migrate6();
        TableUpgrader.migrate7();
        TableUpgrader.migrate8();
        TableUpgrader.migrate9();

        ReadRecordManager.getInstance().loadRecords();

        // Restores the server-time offset saved by an earlier run; 0 when none was saved.
        HTTP.mRespServerDateLen = SPHelperTemp.getInstance().getLong(
                "ServerDateLen", 0);

        // Copies the app-lock setting and enables the publish edition in the native core at the
        // end of startup.
        appIsLock = ConfigMgr.getInstance().getGeneralConfig().mEnableAppLock;
        is2Web = true;
        core.enablePublishEdition();
    }

    /**
     * Network work deferred until the bookshelf is shown: DNS check, user info refresh, dynamic
     * modules, and a DRM timestamp request whose result reaches drmCallback. It also uploads
     * locally stored reading statistics.
     */
    public static void initNetRequestAfterEnterBookshelf() {
        DnsManager.getInstance().startDnsCheck();
        Account.getInstance().refreshUserInfo();
        DyncManager.getInstance().start();
        DRMHelper drm = new DRMHelper();
        drm.setCallback(drmCallback);
        drm.requestTimeStamp(true);
        ReadStatTracker.uploadLocalData("");
    }

    /**
     * Heavier second stage, usually run off the UI thread by initAPPData or InitThread.
     * isThreadInited is set before any work, so a second call returns at once, even while the
     * first is still running, and even after onAppExit.
     */
    public static void initOnThread() {
        if (isThreadInited) {
            return;
        }

        isThreadInited = true;

        ResourceManager.getInstance().init();

        initBookShelfSearch();

        FileDownloadManager.getInstance();
        // Selects the image loader's skin from the saved reader skin, which initTheme may have
        // reset to the default.
        VolleyLoader.getInstance().switchSkinName(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin);

        PluginManager.preLoadDexFile();

        // Registration uses mAppContext, so registration errors are printed and swallowed instead
        // of stopping startup.
        registerNetworkChangeReceiver(connectivityReceiver);
        registerHotfixInstallReceiver(hotfixInstallReceiver);

        ProcessCleaner.clear(APP.getAppContext());

        ServiceLauncher.getInstance().start(true);

        Analytics.getInstance().start();
        Analytics.getInstance().addListener(new AnalyticsListener());

        initPlugin();

        initFont();

        FileDownloadManager.getInstance();

        ConfigMgr.getInstance().getReadConfig();

        // Drops the chapter and foot tables and deletes their dump database file on every start.
        DBAdapter.getInstance().execSQL("drop table if exists " + ChapterTable.getInstance().getTableName());

        DBAdapter.getInstance().execSQL("drop table if exists " + FootTable.getInstance().getTableName());

        if (FILE.isExist(PATH.getDumpChapFootDBPath())) {
            FILE.delete(PATH.getDumpChapFootDBPath());
        }

        //collect crash info
        try {
            // Collects crash data recorded before this start. A failure here is logged and does
            // not interrupt the rest of the stage.
            CrashHandler mCrashHandler = new CrashHandler();
            mCrashHandler.collect(null);
        } catch (Throwable e) {
            LOG.e("onCrashCollection:", e);
        }
        // The plugin returned for "plugin_dict2" is cast to DictPlugin before init is called.
        AbsPlugin plugin = PluginFactory.createPlugin("plugin_dict2");
        ((DictPlugin) plugin).init();

        ReadSettings.init();
    }

    /**
     * Bit mask for fontInitFlags; bit 0 marks that fonts have been loaded.
     */
    public final static int FLAG_FONT_INITED = 1 << 0;

    private static int fontInitFlags = 0;

    /**
     * Writes the skin into the white-skin directory only when zy.skin is not already there, so a
     * copy that already exists is never overwritten. It copies in 2048-byte chunks until read
     * returns a value of 0 or less. Errors are printed, and both streams are closed in finally.
     */
    public static void initInnerSkin() {
        // zy.skin内置在assets路径下，需要拷贝到sdcard指定路径
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            File skinDir = FILE.createDirWithFile(PATH.getSkinDir() + ITheme.WHITE_SKIN_NAME + "/");
            String skinFilePath = skinDir.getAbsolutePath() + "/zy.skin";
            File skinFile = new File(skinFilePath);
            if (skinFile.exists()) {
                return;
            }

            is = IreaderApplication.getInstance().getAssets().open("zy.skin");
            skinFile = new File(skinFilePath);
            fos = new FileOutputStream(skinFile, false);
            int buf_size = 2048;
            byte[] buf = new byte[buf_size];
            int len = 0;

            while ((len = is.read(buf)) > 0) {
                fos.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.close(is);
            Util.close(fos);
        }
    }

    public static void initFont() {
        // Checking and setting the bit inside the lock means concurrent callers load fonts exactly
        // once, and later callers return at once.
        synchronized (lock) {
            if ((fontInitFlags & FLAG_FONT_INITED) == FLAG_FONT_INITED) return;
            FontMgr.getInstance().initFonts();
            // Rescans the font directory after FontMgr has set up the built-in fonts.
            TypefaceManager.getInstance().refreshFonts(new File(PATH.getFontDir()));
            fontInitFlags |= FLAG_FONT_INITED;
        }
    }

    /**
     * Acts on a stored search-index state. 17 does nothing. 0 clears and rebuilds pinyin. 1 only
     * rebuilds pinyin. 16 only clears. Any other value does nothing. If reading the preference
     * fails, ret stays 0, so the full clear-and-rebuild path runs.
     */
    private static void initBookShelfSearch() {
        int ret = 0;
        try {
            ret = SPHelperTemp.getInstance().getInt(BookSHUtil.SEARCH_STATE_KEY, 0);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (17 == ret) {
            return;
        }

        if (0 == ret) {
            BookSearchManager.getInstance().clear();
            BookSearchManager.getInstance().updateBookPinYin(true);
        } else if (1 == ret) {
            BookSearchManager.getInstance().updateBookPinYin(true);
        } else if (16 == ret) {
            BookSearchManager.getInstance().clear();
        }
    }

    /**
     * Runs both startup stages on the calling thread. The combined check on isInited and isIniting
     * skips the call if startup is finished or in progress. The check and the set are separate
     * steps, so two threads entering at once can both pass.
     */
    public static void initAPPData() {
        if (isInited || isIniting) {
            return;
        }
        Logger.log("initAPP, start");
        isIniting = true;
        initAPP();
        initOnThread();

        // isInited is set only after initOnThread returns. An exception in either stage leaves
        // isIniting true and isInited false, and later calls then return at once.
        isIniting = false;
        isInited = true;
        Logger.log("initAPP, end");
    }

    /**
     * Only the synchronous initAPP stage. initOnThread must still run later, for example through
     * init().
     */
    public static void initAPPOnWelcome() {
        if (isInited || isIniting) {
            return;
        }
        isIniting = true;
        initAPP();
        isIniting = false;
        isInited = true;
    }

    /**
     * Starts a new InitThread on every call and always returns true; it is not guarded by the init
     * flags.
     */
    public static boolean init() {
        new InitThread().start();
        return true;
    }

    public static final void onAppExit() {
        onAppExit(false);
    }

    /**
     * Tears down app state and then takes one of three routes. With no current activity, or when
     * isHome is true, it stops downloads and kills the process. On the bookshelf it finishes that
     * screen and posts ExitRunnable. From any other screen it relaunches the bookshelf with
     * CLEAR_TOP and an "isExit" extra, so the bookshelf handles the rest of the exit.
     */
    public static final void onAppExit(boolean isHome) {
        Logger.log("内部逻辑，退出APP，1");
        // Records the exit time under "sp_home_key" before anything is torn down.
        SPHelperTemp.getInstance().setLong("sp_home_key", System.currentTimeMillis());
        // Unregisters the receivers registered in initOnThread. An unregister error is caught
        // inside unregisterReceiver.
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(hotfixInstallReceiver);
        Analytics.getInstance().stop();
        Analytics.getInstance().release();
        NotificationManager mNotificaitonManager =
                (NotificationManager) getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification posted with id 777.
        mNotificaitonManager.cancel(777);

        VolleyLoader.getInstance().onAppExit();
        EBK3DownloadManager.getInstance().stop();
        Account.getInstance().onReset();
        OrderRetrieve.getInstance().clear();
        // Saves reading records before the account and orders are reset, so they are written while
        // the data is still in memory.
        ReadRecordManager.getInstance().saveRecords();
        CollectionManager.setState(0);
        ChannelManager.getInstance().close();
        // 在线网址的当前索引
        setOnlineCurrIndex(0);

        exitPlugins();
        UserUrlCache.clearAll();
        isStartBookShelf = false;
        // The kill path resets the init flags itself before it returns, because it skips the
        // resets at the end of the method.
        if (getCurrActivity() == null || isHome) {
            Logger.log("内部逻辑，退出APP，2");
            FileDownloadManager.getInstance().onQuit(mAppContext);
            isInited = false;
            isIniting = false;
            isInitThreadFinished = false;
            killProcessWhenExit();
            return;
        }
        if (getCurrActivity() instanceof ActivityBookShelf) {

            FileDownloadManager.getInstance().onQuit(mAppContext);

            try {
                getCurrActivity().finish();
            } catch (Throwable e) {
                e.printStackTrace();
            }

            IreaderApplication.getInstance().getHandler().post(new ExitRunnable());

        } else {
            Intent intent = new Intent(getCurrActivity(), ActivityBookShelf.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            Bundle bundle = new Bundle();
            bundle.putBoolean("isExit", true);
            intent.putExtras(bundle);

            startActivity(intent);
        }
        // Only the two non-kill routes reach this point. Clearing the flags here lets a later
        // initAPPData run initAPP again. isThreadInited is left set.
        isInited = false;
        isIniting = false;
        isInitThreadFinished = false;
    }

    /**
     * Stops the services started by the app, then kills the process. When the application handler
     * exists, the kill is posted 100 ms later so the stop calls can be dispatched first; otherwise
     * it kills at once.
     */
    public static final void killProcessWhenExit() {

        ProcessCleaner.clear(APP.mAppContext);

        ScreenFilterService.stop(APP.mAppContext);

        getAppContext().stopService(new Intent(getAppContext(), BackgroundService.class));
        getAppContext().stopService(new Intent(getAppContext(), SyncIntentService.class));
        //杀死订阅服务
        getAppContext().stopService(new Intent(getAppContext(), SubscribeService.class));

        getAppContext().stopService(new Intent(getAppContext(), VoiceService.class));

        IreaderApplication mApplication = IreaderApplication.getInstance();

        if (mApplication != null && mApplication.getHandler() != null) {
            mApplication.getHandler().postDelayed(new ProcessKillRunnable(), 100);
        } else {
            Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * 释放插件资源
     */
    private static void exitPlugins() {
        // Walks every installed plugin key, creating an instance through PluginFactory, and
        // releases only those that are DictPlugin. A null map means nothing to release.
        ConcurrentHashMap<String, Plug_Manifest> map = PluginManager.getInstalledPlugin();

        if (map == null)
            return;

        Set<String> keySet = map.keySet();

        for (String key : keySet) {
            AbsPlugin plugin = PluginFactory.createPlugin(key);
            if (plugin instanceof DictPlugin) {
                ((DictPlugin) plugin).release();
            }
        }
    }

    /**
     * Installs the startup plugins once per process. onAppExit does not clear the flag.
     */
    public static void initPlugin() {
        if (isPluginInited) {
            return;
        }
        PluginManager.installInitPlugins();
        isPluginInited = true;
    }

    /**
     * Builds one string from the URL-encoded device id, model, brand and current user name. It
     * turns that into a command with Util.getUninstallCmd and the installer path, and stores it
     * under "UninstallInfo".
     */
    private static void saveUninstallInfo() {
        final StringBuilder builder = new StringBuilder();
        builder.append(Util.urlEncode(UTDevice.getUtdid(getAppContext())));
        builder.append("");
        builder.append(Device.getModel());
        builder.append("");
        builder.append(Device.getBrand());
        builder.append("");
        builder.append(Account.getInstance().getUserName());
        final String command = Util.getUninstallCmd(ApkInstaller.getInstallerPath(mAppContext), builder.toString());
        SPHelper.getInstance().setString("UninstallInfo", command);
    }

    /**
     * GET_SIGNATURES returns the signing certificates; only the first is kept. Any failure,
     * including an empty array, is printed and leaves Jni.packageSignature unchanged.
     */
    private static void initPackageSignature() {
        final PackageManager packageManager = mAppContext.getPackageManager();
        try {
            String packageName = mAppContext.getApplicationInfo().packageName;
            PackageInfo sigPackageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_SIGNATURES);
            Signature[] sigs = sigPackageInfo.signatures;
            Jni.packageSignature = sigs[0];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Decides which reader skin is active, then builds mITheme. The stored "iReader_version" can
     * be replaced by a value from the guide backup file when that file exists. A parsed version
     * below 6800 forces the default skin; for example, the default "0" parses to 0. A non-numeric
     * version skips the check and keeps the skin.
     */
    public static void initTheme() {
        try {
            String saveTheme = ConfigMgr.getInstance().getGeneralConfig().mReaderSkin;
            // if skin already not exist switch to default one
            if (!FILE.isDirExist(PATH.getSkinDir() + saveTheme) && !saveTheme.equals(ITheme.DEFAULT_SKIN_NAME)) {
                ConfigMgr.getInstance().getGeneralConfig().changeReaderSkinTo(ITheme.DEFAULT_SKIN_NAME);
            }
            String iversion = SPHelper.getInstance().getString("iReader_version", "0");
            if (StringUtil.isValid(iversion)) {
                if (BackupFileUtil.exists(BackupFileUtil.TYPE_GUIDE)) {
                    iversion = BackupFileUtil.read(BackupFileUtil.TYPE_GUIDE);
                    if (StringUtil.isValid(iversion)) {
                        SPHelper.getInstance().setString("iReader_version", iversion);
                    }
                }
            }
            try {
                int version = Integer.parseInt(iversion);
                if (version < 6800) {
                    ConfigMgr.getInstance().getGeneralConfig().changeReaderSkinTo(ITheme.DEFAULT_SKIN_NAME);
                }
            } catch (Exception e) {
            }
            // The theme object is always built with the default skin name. The skin actually
            // chosen is passed to initVersion.
            mITheme = new DefaultTheme(ITheme.DEFAULT_SKIN_NAME, mAppContext);
            mITheme.initVersion(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * One-time cleanup of the cache directory, keyed by "dir_temp_version". Any stored value other
     * than 1, including the default 0, triggers it. The version is written only after clean
     * returns, so a throw from clean leaves it unset and the cleanup runs again next start.
     */
    private static void initDirTempVersion() {
        try {
            int version = SPHelper.getInstance().getInt("dir_temp_version",
                    0);
            if (version != 1) {
                // 先清缓存路径下的
                DirCleaner cleaner = new DirCleaner();
                cleaner.clean(PATH.getCacheDir(), false);

                SPHelper.getInstance().setInt("dir_temp_version", 1);
            }
        } catch (Throwable e) {
            LOG.e(e);
        }

    }

    /**
     * Counts the entries in the CPU sysfs directory that CpuDirFilter accepts. If listFiles
     * returns null, reading its length throws, and the catch reports 1.
     */
    public static int getNumCores() {
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuDirFilter());
            return files.length;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * All four conditions must hold: a per-provider user opt-in, a global "thirdAdSwitch"
     * preference, being inside the time window, and the proxy switch. The time window and proxy
     * are checked only when both preferences are true. inthirdTime defaults to false, so skipping
     * that check yields false. adSwitch defaults to true, so a proxy exception does not block ads.
     */
    public static boolean enableThirdAd(String provider) {

        boolean userEnableThird = false;
        boolean enableThird;
        boolean inthirdTime = false;
        boolean adSwitch = true;

        userEnableThird = SPHelper.getInstance().getBoolean("USER_SUPPORT_AD" + provider, false);
        enableThird = SPHelper.getInstance().getBoolean("thirdAdSwitch", false);

        LOG.E("splash", "userEnableThird " + userEnableThird + " enableThird " + enableThird);

        if (userEnableThird && enableThird) {
            //是否在第三方广告投放时间内
            inthirdTime = DATE.inThirdAdTime(SPHelperTemp.getInstance().getString("", ""));

            LOG.E("splash", "inthirdTime " + inthirdTime);

            //联网开关判断
            try {
                AdProxy proxy = ProxyFactory.createProxy(AdProxy.class);
                adSwitch = proxy.isSwitchOn();
                LOG.D("", "enableThirdAd adSwitch: " + adSwitch);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return userEnableThird && enableThird && inthirdTime && adSwitch;
    }


    public static boolean isMultiWindowModeInit = false;
    public static boolean isInMultiWindowMode = false;
    public static boolean isInMultiWindowBottom = false;
    public static boolean isScreenPortrait = true;

    /**
     * Single-method callback adapted to IDefaultFooterListener by wrapDialogListener for the
     * CancelCallback dialog overloads.
     */
    public interface CancelCallback {
        void onCancel(Object param);
    }

    public interface OnDialogEventListener extends CancelCallback {
    }


    public static boolean isWeixinOpen = false;
    public static boolean is2Web = true;

    public static Handler mBookShelfHandler = null;

    public static boolean mIsWifiDownload = false;

    public static String mSlideHorLinePosition = "";

    public static void showDebugToast(String msg) {
    }

    public static void watch(Object msg) {
    }

    private static final long AUTO_CHECK_INTERVAL_MS = 1 * 60 * 1000;
    public static boolean mIsInSevenDay = false;
    private static final String SLIDE_TIME_LIMIT_KEY = "SLIDE_TIME_LIMIT";

    /**
     * Sets mIsInSevenDay from a first-run timestamp. On the first run the key is absent, so the
     * default equals now; the timestamp is stored and the flag is true. Later, for example 3 days
     * on, 259,200,000 ms is within 604,800,000 ms (7 days), so it stays true. Past 7 days, or if
     * the clock is earlier than the stored value, it is false.
     */
    private static void initSlideTimeLimit() {
        long cur_millis = System.currentTimeMillis();
        long mSlideTimeLimit = SPHelperTemp.getInstance().getLong(SLIDE_TIME_LIMIT_KEY, cur_millis);
        if (cur_millis - mSlideTimeLimit > 7 * 24 * 60 * 60 * 1000 || cur_millis < mSlideTimeLimit) {
            mIsInSevenDay = false;
        } else {
            // Equality means the default was returned, so this was the first run and the timestamp
            // is persisted.
            if (mSlideTimeLimit == cur_millis) {
                SPHelperTemp.getInstance().setLong(SLIDE_TIME_LIMIT_KEY, cur_millis);
                mIsInSevenDay = true;
            } else {
                mIsInSevenDay = true;
            }
        }
    }

    /**
     * view must not be null. The load policy's mode chooses two flags for PauseOnScrollListener: 3
     * gives (false, false), 2 gives (false, true) and 1 gives (true, true). For any other mode,
     * null is installed, which removes the view's scroll listener and drops the given listener as
     * well.
     */
    public static void setPauseOnScrollListener(AbsListView view, AbsListView.OnScrollListener listener) {
        if (view == null) {
            throw new IllegalArgumentException("");
        }
        PauseOnScrollListener scrollListener = null;
        int mode = LoadPolicy.getMode(getAppContext());
        if (mode == 3) {
            scrollListener = new PauseOnScrollListener(VolleyLoader.getInstance().getImageLoader(), false, false, listener);
        } else if (mode == 2) {
            scrollListener = new PauseOnScrollListener(VolleyLoader.getInstance().getImageLoader(), false, true, listener);
        } else if (mode == 1) {
            scrollListener = new PauseOnScrollListener(VolleyLoader.getInstance().getImageLoader(), true, true, listener);
        }
        view.setOnScrollListener(scrollListener);
    }

    public static void setPauseOnScrollListener(AbsListView view) {
        setPauseOnScrollListener(view, null);
    }

    public static SkinHelper getSkinHelper() {
        return skinHelper;
    }

    /**
     * Uses mAppContext, so this must run after setmAppContext. Failures are printed and not
     * rethrown.
     */
    public static void registerNetworkChangeReceiver(BroadcastReceiver receiver) {
        try {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mAppContext.registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregistering a receiver that was never registered throws IllegalArgumentException, which is
     * caught here. This lets onAppExit call it unconditionally.
     */
    public static void unregisterReceiver(BroadcastReceiver receiver) {
        try {
            mAppContext.unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens only for HotfixInstallReceiver.ACTION, registered on the application context.
     */
    public static void registerHotfixInstallReceiver(BroadcastReceiver receiver) {
        try {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(HotfixInstallReceiver.ACTION);
            mAppContext.registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //对于LayoutFloater支持，提供通用方法
    public static LayoutInflater getLayoutInflater(Context context) {
        // Prefers the inflater of a ThemeFragmentActivity, then one built from the given context,
        // and falls back to the application context when context is null.
        if (context instanceof ThemeFragmentActivity) {
            return ((ThemeFragmentActivity) context).getLayoutInflater();
        } else {
            if (context != null)
                return LayoutInflater.from(context);
            else
                return LayoutInflater.from(IreaderApplication.getInstance());
        }
    }


    public static int mSplash = 1000;
    /**
     * These listener instances are created once. initAPP registers them, and
     * initNetRequestAfterEnterBookshelf hands drmCallback to each DRMHelper.
     */
    private static IAccountChangeCallback accountChangeCallback = new AccountChangeListener();
    private static AccountObserver accountListener = new AccountChangeObserver();
    private static BookItem reDownloadBookItem;
    public static boolean mIsNocketStartAppPushSuccess = false;
    public static boolean isInitPush = true;
    private static DrmCallback drmCallback = new DrmTimeCallback();

    /**
     * Holds one BookItem set by setReDownloadBookItem; null until set.
     */
    public static BookItem getReDownloadBookItem() {
        return reDownloadBookItem;
    }

    public static void setReDownloadBookItem(BookItem item) {
        APP.reDownloadBookItem = item;
    }

    /**
     * WebView timers are process-wide: pausing them on any WebView pauses the layout, parsing and
     * JavaScript timers of every page while the app is in the background.
     */
    public static void pauseWebViewTimers() {
        WebView webView = getTimerWebView();
        if (webView != null) {
            webView.pauseTimers();
        }
    }

    public static void resumeWebViewTimers() {
        WebView webView = getTimerWebView();
        if (webView != null) {
            webView.resumeTimers();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private static WebView sTimerWebView;

    /**
     * Lazily creates one WebView on the application context and keeps it for the life of the
     * process. If construction throws, it is logged and the field stays null. The pause and resume
     * calls then do nothing, and the next call tries again.
     */
    private static WebView getTimerWebView() {
        if (sTimerWebView == null) {
            try {
                sTimerWebView = new WebView(getAppContext());
            } catch (Throwable e) {
                LOG.e(e);
            }
        }
        return sTimerWebView;
    }

    /**
     * Only ActivityBase screens can report being the reading page; any other screen, or none,
     * gives false.
     */
    public static boolean isReadingPage() {
        Activity activity = APP.getCurrActivity();
        if (activity instanceof ActivityBase) {
            return ((ActivityBase) activity).isReadingPage();
        }
        return false;
    }

}
