/*
 * Holds the app's general settings, read from the "GeneralSetting" preferences, and writes each
 * change straight back. Outside the class, load() is the only way to get an instance: it reads
 * every key with a default and returns the filled object. Each change, enable or disable method
 * updates its public field and then stores it under its key through mSharedPref. Some of these
 * methods also queue a TaskMgr feature task or switch the skin in VolleyLoader. Callers read the
 * fields directly, so memory and the stored file agree only while changes go through these
 * methods.
 */
package com.torbedor.iReader.read.Config;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.theme.ITheme;
import com.torbedor.iReader.tools.SDCARD;
import com.torbedor.iReader.tools.Util;

public class Config_General {
    /**
     * Name of the preference file used by both load() and the change methods.
     */
    public static final String DEFAULT_FILE = "GeneralSetting";

    public int mRecentListSortType = 0;
    public int mRecentListFilterType = 0;
    public int mFileBrowserSortType = 0;
    public int mFileBrowserFilterType = 8;

    /**
     * No initializer here; load() supplies 2 when the key is absent.
     */
    public int mScreenOrientation;
    public int mRestInterval;
    public String mAppLockPassword;
    public boolean mEnableAppLock = false;
    public String mBackupPath;
    public String mLastBrowseDir;
    public String mBookShlefCurrClass;
    public String mReaderSkin;
    public String mBookShlefClassList;
    public String mReadCurrStyle;// 阅读界面的皮肤
    public boolean mAutoNightSwitch = false;// 白天/夜间自动切换
    public boolean mReadNightMode = false; // true 夜间 false 白天
    public boolean mEnableNight = false;
    /**
     * true means animations are off, and the default is true both here and in load().
     */
    public boolean mDisableAnimation = true;
    public boolean mDisableCover = false;
    public boolean mDisableOnlineCover;
    public boolean mEnablePush = true;
    public boolean mEnablePushCalendar = true;
    public boolean mEnableMsgBanner = true;
    public boolean mAutoDownloadFont = true;
    public boolean mEnableDebugDrawRenderArea = false;
    public boolean mEnableDebugDrawMarginArea = false;
    public boolean mEnableDebugDrawSectArea = false;
    public boolean mEnableDebugDrawLineArea = false;
    public boolean mIsShowUpdateInfo = false;
    public boolean mEnableShowOptionMenu = false;
    public boolean mMaxReadMode = false;
    public boolean mDisableBookShelfCoverFlow = false;
    public int mScreenBrightnessStep;

    /**
     * Opened once per instance when it is built. Android returns the same SharedPreferences object
     * for the same name within a process, so this handle and the one in load() see the same data.
     */
    SharedPreferences mSharedPref = APP.getAppContext().getSharedPreferences(DEFAULT_FILE,
            APP.getPreferenceMode());

    private Config_General() {
    }

    /**
     * Each call builds a fresh object from the stored values; changes on an earlier instance show
     * up only once they have been stored.
     */
    public static final Config_General load() {
        Config_General config = new Config_General();
        SharedPreferences ini = APP.getAppContext().getSharedPreferences(DEFAULT_FILE,
                APP.getPreferenceMode());
        config.mRecentListSortType = Util.getIntValue(ini,"RecentListSortType", 0);
        config.mRecentListFilterType = Util.getIntValue(ini,"RecentListFilterType", 0);
        config.mFileBrowserSortType = Util.getIntValue(ini,"FileBrowserSortType", 0);
        config.mFileBrowserFilterType = Util.getIntValue(ini,"FileBrowserFilterType", 8);
        config.mScreenOrientation = Util.getIntValue(ini,"ScreenOrientation", 2);
        // The backup path falls back to SDCARD.getStorageDir() when no value is stored.
        config.mBackupPath = Util.getStrValue(ini,"BackupPath", SDCARD.getStorageDir());
        config.mLastBrowseDir = Util.getStrValue(ini,"LastBrowseDir", "/");
        config.mEnableDebugDrawRenderArea = ini.getBoolean("EnableDrawRenderArea", false);
        config.mEnableDebugDrawMarginArea = ini.getBoolean("EnableDrawMarginArea", false);
        config.mEnableDebugDrawSectArea = ini.getBoolean("EnableDrawSectArea", false);
        config.mEnableDebugDrawLineArea = ini.getBoolean("EnableDrawLineArea", false);
        // Stored keys do not always match field names: "DisableAntimation", "OnlineShowImage" for
        // mDisableOnlineCover, "KEY_READ_NIGHT" and "atuo_download_font". Keep these strings
        // unchanged, or saved values will no longer be found.
        config.mDisableAnimation = ini.getBoolean("DisableAntimation", true);
        config.mDisableCover = ini.getBoolean("DisableShelfCover", false);
        config.mDisableOnlineCover = ini.getBoolean("OnlineShowImage", false);
        config.mDisableBookShelfCoverFlow = ini.getBoolean("DisableCoverFlow", false);
        config.mReaderSkin = Util.getStrValue(ini,"ReaderTheme", ITheme.DEFAULT_SKIN_NAME);
        config.mBookShlefClassList = Util
                .getStrValue(ini,"BookShlefClassList", "[{className:全部图书,classType:0}]");
        config.mBookShlefCurrClass = Util.getStrValue(ini,"BookShlefClassName", "全部图书");
        config.mAutoNightSwitch = ini.getBoolean("AutoNightMode", false);
        config.mEnableNight = ini.getBoolean("EnableNight", false);
        config.mReadNightMode = ini.getBoolean("KEY_READ_NIGHT", false);
        config.mReadCurrStyle = Util.getStrValue(ini,"ReadStyleRec", "theme_read_white");
        // A stored style that ConfigMgr does not whitelist is replaced in memory only. For
        // example, "theme_old" becomes "theme_read_white", while the stored value stays until
        // changeReadStyleRec writes it again.
        if (!ConfigMgr.isValidedThemes(config.mReadCurrStyle)) {
            config.mReadCurrStyle = "theme_read_white";
        }
        config.mEnablePush = ini.getBoolean("EnablePush", true);
        config.mEnablePushCalendar = ini.getBoolean("EnableCalendarPush", true);
        config.mEnableMsgBanner = ini.getBoolean("EnableMsgBanner", true);
        config.mEnableAppLock = ini.getBoolean("EnableAppLock", false);
        // The null default means no password has been stored.
        config.mAppLockPassword = ini.getString("AppLockPassword", null);
        config.mAutoDownloadFont = ini.getBoolean("atuo_download_font", true);
        return config;
    }

    /**
     * Every setter below follows this pattern: update the field, then persist it under the same
     * key load() reads, so a later load() returns the new value.
     */
    public void changeRecentListSortTypeTo(int recentListSortType) {
        mRecentListSortType = recentListSortType;
        Util.setSetting(mSharedPref, "RecentListSortType", mRecentListSortType);
    }

    public void changeBookShelfClassList(String bookShelfClassList) {
        mBookShlefClassList = bookShelfClassList;
        Util.setSetting(mSharedPref, "BookShlefClassList", mBookShlefClassList);
    }

    public void changeNight(boolean enableNight) {
        if (mEnableNight != enableNight) {
        }
        mEnableNight = enableNight;
        Util.setSetting(mSharedPref, "EnableNight", mEnableNight);
        // Queues feature task 9 on every call, whether or not the value changed.
        TaskMgr.getInstance().addFeatureTask(9);
    }

    public void changeReadNight(boolean enableNight) {
        if (mReadNightMode != enableNight) {
        }
        mReadNightMode = enableNight;
        Util.setSetting(mSharedPref, "KEY_READ_NIGHT", mReadNightMode);
        // Queues the same task 9 as changeNight, for the reading-page night flag.
        TaskMgr.getInstance().addFeatureTask(9);
    }

    public void changePush(boolean enablePush) {
        mEnablePush = enablePush;
        Util.setSetting(mSharedPref, "EnablePush", mEnablePush);
    }

    public void changePushCalendar(boolean enablePush) {
        mEnablePushCalendar = enablePush;
        Util.setSetting(mSharedPref, "EnableCalendarPush", mEnablePushCalendar);
    }

    public void changeMsgBanner(boolean enable) {
        mEnableMsgBanner = enable;
        Util.setSetting(mSharedPref, "EnableMsgBanner", enable);
    }

    // 白天/夜间自动切换
    public void enableAutoNightMode(boolean enable) {
        mAutoNightSwitch = enable;
        Util.setSetting(mSharedPref, "AutoNightMode", enable);
    }

    /**
     * 改变AppLock开关
     *
     * @param mEnableAppLock true开启,false关闭
     */
    public void changeAppLockSwitch(boolean mEnableAppLock) {
        this.mEnableAppLock = mEnableAppLock;
        Util.setSetting(mSharedPref, "EnableAppLock", mEnableAppLock);
    }

    /**
     * 改变AppLock密码
     *
     * @param mAppLockPassword 密码字符串
     */
    public void changeAppLockPassword(String mAppLockPassword) {
        this.mAppLockPassword = mAppLockPassword;
        Util.setSetting(mSharedPref, "AppLockPassword", mAppLockPassword);
        // Queues feature task 14 after the password is stored; changeAppLockSwitch does not queue
        // it.
        TaskMgr.getInstance().addFeatureTask(14);
    }

    /**
     * No whitelist check here, so a name outside ConfigMgr's list is stored, but load() turns it
     * back into "theme_read_white".
     */
    public void changeReadStyleRec(String filename) {
        mReadCurrStyle = filename;
        Util.setSetting(mSharedPref, "ReadStyleRec", mReadCurrStyle);
    }

    public void changeBookShelfCurrClass(String className) {
        mBookShlefCurrClass = className;
        Util.setSetting(mSharedPref, "BookShlefClassName", mBookShlefCurrClass);
    }

    public void disableBookShelfCoverFlow(boolean disable) {
        mDisableBookShelfCoverFlow = disable;
        Util.setSetting(mSharedPref, "DisableCoverFlow", disable);
    }

    public void changeReaderSkinTo(String mReaderSkin) {
        this.mReaderSkin = mReaderSkin;
        // The loader switches before the value is stored, so it follows the new skin at once.
        VolleyLoader.getInstance().switchSkinName(mReaderSkin);
        Util.setSetting(mSharedPref, "ReaderTheme", mReaderSkin);
    }

    /**
     * The parameter is stored as the disable flag, so true turns animations off.
     */
    public void disableAnimation(boolean enable) {
        mDisableAnimation = enable;
        Util.setSetting(mSharedPref, "DisableAntimation", enable);

    }

    /**
     * true is stored in mDisableOnlineCover under the "OnlineShowImage" key, the same key load()
     * reads it from.
     */
    public void disableOnlineCover(boolean enable) {
        mDisableOnlineCover = enable;
        Util.setSetting(mSharedPref, "OnlineShowImage", enable);
    }

    /**
     * Each debug drawing switch is stored under its own "EnableDraw..." key.
     */
    public void enableDebugDrawRenderArea(boolean enable) {
        mEnableDebugDrawRenderArea = enable;
        Util.setSetting(mSharedPref, "EnableDrawRenderArea", enable);
    }

    public void enableDebugDrawMarginArea(boolean enable) {
        mEnableDebugDrawMarginArea = enable;
        Util.setSetting(mSharedPref, "EnableDrawMarginArea", enable);
    }

    public void enableDebugDrawSectArea(boolean enable) {
        mEnableDebugDrawSectArea = enable;
        Util.setSetting(mSharedPref, "EnableDrawSectArea", enable);
    }

    public void enableDebugDrawLineArea(boolean enable) {
        mEnableDebugDrawLineArea = enable;
        Util.setSetting(mSharedPref, "EnableDrawLineArea", enable);
    }

    public void changeAutoDownloadFontSwitch(boolean autoDownloadFont) {
        mAutoDownloadFont = autoDownloadFont;
        Util.setSetting(mSharedPref, "atuo_download_font", mAutoDownloadFont);
    }

    @SuppressLint("ApplySharedPref")
    public void reset() {
        // commit() writes the emptied file synchronously, but the fields of this object keep their
        // values until load() runs again; any later setter writes its single key back.
        mSharedPref.edit().clear().commit();
    }

    /**
     * 返回当前是否为夜间模式
     */
    public boolean isReadNightMode() {
        // True only while the stored flag is set and APP reports the reading page; elsewhere the
        // same flag gives false.
        return mReadNightMode && APP.isReadingPage();
    }

}
