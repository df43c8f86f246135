/*
 * Collects device, screen, telephony and network facts into static fields and turns them into
 * request parameters. init fills most fields in one pass: brand and build data, telephony
 * identifiers and screen metrics, app name and version, ROM channel, current network code, and
 * finally the cached query string. Later calls to init return early only once the screen size is
 * also known. Network state is packed into one number from the telephony type, its generation and
 * an APN code, and parserNetType unpacks it into the NET_ constants. The navigation-bar, gesture,
 * immersive and memory helpers query the window and system settings fresh on every call.
 */
package com.torbedor.iReader.app;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ta.utdid2.device.UTDevice;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Permission.PermissionUtils;
import com.torbedor.iReader.out.PrivacyState;
import com.torbedor.iReader.tools.APK;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

public class DeviceInfor {
    /**
     * Coarse network classes returned by parserNetType; they are a different numbering from the
     * APN codes returned by getNetTypeImmediately.
     */
    public static final int NET_UNKNOW = -1;
    public static final int NET_WIFI = 1;
    public static final int NET_2G = 2;
    public static final int NET_3G = 3;
    public static final int NET_4G = 4;

    /**
     * Values that initTelepone stores in mSimType as strings ("0", "1", "2", "3"); SIM_INVALID's
     * "2" is the default when no ready SIM matches a known operator.
     */
    public static final int SIM_MOBILE = 0;//移动
    public static final int SIM_UNICOM = 1;//联通
    public static final int SIM_INVALID = 2;//无效
    public static final int SIM_TELECOM = 3;//电信

    private static final String NAV_BAR_HEIGHT_RES_NAME = "navigation_bar_height";
    public final static String NAVIGATIONBAR_IS_MIN = "navigationbar_is_min";
    /**
     * Used in network encoding: an unknown telephony type gives 0, each packing step multiplies by
     * 100, and 99 marks an unknown APN or a failed lookup in the low two digits.
     */
    private static final int NET_WORK_TYPE_UNKNOW = 0;
    private static final int NET_TYPE_COEFFICIENT = 100;
    private static final int NET_TYPE_UNKNOW = 99;
    private static final int NAVIGATIONBAR_IS_MIN_DEFAULT = 0;
    /**
     * Set true at the end of init even if an exception cut initialization short, so later init
     * calls retry only while the screen width or height is still 0.
     */
    private static boolean mInited = false;
    private static int mAPPVersion = 0;
    private static String mPackageName = null;
    private static String mAPPName = null;
    private static int mAppVersionCode;
    private static String mIMEI = null;
    private static String mBuildNumber = null;
    private static String mURL = null;
    private static String mSimType = null;
    private static String mIMSI = null;
    private static String mICCID = null;
    /**
     * Last network APN code stored by setNetType; -1 until init or a caller sets it.
     */
    private static int mNetWorkType = -1;
    private static int mMobileNetworkType;
    private static int mScreenInch;
    /**
     * Diagonal size in inches computed by initDisplayMetrics; mScreenInch is this value rounded to
     * the nearest whole number.
     */
    private static float mScreenInchF;
    private static float mScreenDensityDpiY;
    /**
     * After initDisplayMetrics these hold the shorter and longer screen sides, not the current
     * orientation's width and height.
     */
    private static int mScreenWidth = 0;
    private static int mScreenHeight = 0;
    private static String mLCDType = null;
    private static String mRomId = "";
    private static String mUtdid = "";
    private static String mOaid;
    private static String mAndroidId;
    public static ScreenType mScreenType;
    public static String mAndroidVersion;
    public static String mModelNumber;
    public static String mBrand;
    public static int mSDKVersion;
    public enum ScreenType {
        PHONE, PAD, TV;

        /**
         * Buckets a rounded diagonal: 1 to 7 inches is PHONE, 8 to 14 is PAD, and anything else,
         * including 0 or a negative value from missing metrics, is TV.
         */
        public static ScreenType getScreenType(int inch) {
            if (inch > 0 && inch <= 7) {
                return PHONE;
            } else if (inch > 7 && inch < 15) {
                return PAD;
            }
            return TV;
        }
    }

    public enum ScreenInch {
        THREE, FOUR, FIVE, SIX, SEVEN, TEN
    }

    /**
     * Synchronized so concurrent callers cannot interleave the field writes. The steps are
     * ordered: telephony and display data must exist before initURL builds the query string,
     * because setURL reads mLCDType, mICCID, mSimType and mRomId directly.
     */
    public static synchronized void init(Context context) {
        try {
            // The zero-size check makes init run again if display metrics were not available on an
            // earlier pass.
            if (mInited && mScreenWidth != 0 && mScreenHeight != 0) {
                return;
            }

            mPackageName = context.getPackageName();
            if (TextUtils.isEmpty(mPackageName)) {
                mPackageName = "";
            }

            initBrand();
            initTelepone(context);
            getAPPName(context);
            getAppVersionCode(context);
            initRomId();
            // Stores the APN code (for example 3 for a connected Wi-Fi network), which
            // getLastNetType later returns.
            setNetType(getNetTypeImmediately(context));
            initURL(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mInited = true;
    }

    /**
     * Returns the cached query string; it is built only on the first call, so later network or SIM
     * changes do not show up until setURL is called directly.
     */
    public static synchronized String getURL(Context context) {
        return initURL(context);
    }

    /**
     * Lazily computes metrics if init has not run; the result is the shorter screen side, whatever
     * the current orientation.
     */
    public static int DisplayWidth() {
        if (mScreenWidth == 0) {
            initDisplayMetrics();
        }
        return mScreenWidth;
    }

    /**
     * Unlike the no-argument overload, this reads the default display on each call and follows the
     * current orientation.
     */
    public static int DisplayWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int DisplayHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    public static int DisplayHeight() {
        if (mScreenHeight == 0) {
            initDisplayMetrics();
        }
        return mScreenHeight;
    }

    /**
     * The first two tests use the rounded inch value and the rest use the exact float. For
     * example, 4.6 inches rounds to 5, fails both integer tests, then 4.6 < 6 gives FIVE. Values
     * of 8 inches or more give TEN.
     */
    public static ScreenInch getScreenInch() {
        if (mScreenInch < 4) {
            return ScreenInch.THREE;
        } else if (mScreenInch < 5) {
            return ScreenInch.FOUR;
        } else if (mScreenInchF < 6) {
            return ScreenInch.FIVE;
        } else if (mScreenInchF < 7) {
            return ScreenInch.SIX;
        } else if (mScreenInchF < 8) {
            return ScreenInch.SEVEN;
        }
        return ScreenInch.TEN;
    }

    public static float getScreenInchF() {
        return mScreenInchF;
    }

    public static float getDensityDpiY() {
        return mScreenDensityDpiY;
    }


    /**
     * Returns the APN code from getNetTypeImmediately (for example 3 for Wi-Fi), not one of the
     * NET_ constants.
     */
    public static int getNetType(Context context) {
        if (context == null)
            return NET_UNKNOW;
        return getNetTypeImmediately(context);
    }

    /**
     * 网络类型和APN类型一起的值：网络类型 * 100 + APN类型。 <br/>
     * 后2位为APN类型，出错时返回99<br/>
     */
    public static int getNetAndApnType(Context context) {
        // Worked example: LTE telephony type 13 with generation 3 gives 313, and APN code 1 then
        // gives 313 * 100 + 1 = 31301. With a null context, getNetWorkType gives 0 and getAPNType
        // gives 99, so the result is 99.
        try {
            int netWorkType = getNetWorkType(context);
            int apnType = getAPNType(context);
            return netWorkType * NET_TYPE_COEFFICIENT + apnType;

        } catch (Throwable e) {
            return NET_TYPE_UNKNOW;
        }
    }

    private static int getAPNType(Context context) {
        if (context == null) {
            return NET_TYPE_UNKNOW;
        }
        int netType = getNetTypeImmediately(context);
        // Maps the -1 "unknown" result to 99 so the low two digits of the packed value stay
        // non-negative.
        return netType == -1 ? NET_TYPE_UNKNOW : netType;
    }

    private static int getNetWorkType(Context context) {
        if (context == null) {
            return NET_WORK_TYPE_UNKNOW;
        }
        TelephonyManager tm;
        int netType;
        try {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            netType = tm.getNetworkType();
        } catch (Throwable e) {
            return NET_WORK_TYPE_UNKNOW;
        }
        // Telephony type 0 short-circuits to 0 before the reflective generation lookup.
        if (netType == 0)
            return NET_WORK_TYPE_UNKNOW;

        // getNetworkClass 为隐藏方法，通过反射获取网络代际，失败时按0处理
        int generation = 0;
        try {
            Method m = tm.getClass().getDeclaredMethod("getNetworkClass", int.class);
            generation = ((Integer) m.invoke(tm, netType)).intValue();
        } catch (Exception e) {
        }

        // The generation occupies the hundreds digit above the two-digit telephony type. For
        // example, generation 2 with type 8 gives 208; if reflection failed, the result is just
        // the type.
        return NET_TYPE_COEFFICIENT * generation + netType;
    }


    /**
     * Returns the cached value from setNetType without querying the system; a non-null context is
     * needed only to avoid the -1 early return.
     */
    public static int getLastNetType(Context context) {
        if (context == null) {
            return NET_UNKNOW;
        }
        return mNetWorkType;
    }

    public static void setNetType(int netType) {
        mNetWorkType = netType;
    }

    /**
     * 立即查询系统，获取当前网络的APN类型值。
     */
    public static int getNetTypeImmediately(Context context) {
        return getNetTypeImmediately(context, null);
    }

    /**
     * 立即查询系统，获取网络的APN类型值；传入networkInfo时以其为准。
     */
    @SuppressLint("MissingPermission")
    public static int getNetTypeImmediately(Context context, NetworkInfo networkInfo) {
        // Codes returned: 3 for Wi-Fi, a per-APN code for mobile (0, 1, 2, 4, 5, 8, 9, 10, 11), 1
        // for any other connected or unrecognized network, and -1 when nothing is connected.
        if (context == null)
            return NET_UNKNOW;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo;
        if (networkInfo != null) {
            netInfo = networkInfo;
        } else {
            try {
                netInfo = connectivityManager.getActiveNetworkInfo();
            } catch (Throwable e) {
                e.printStackTrace();
                // If the active-network query throws, the method reports NET_WIFI (value 1) and
                // does not fall through to the scan below.
                return NET_WIFI;
            }
        }

        if (netInfo == null)
            return NET_UNKNOW;

        if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
            if (netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return 3;
            }
            if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                // The APN name comes from NetworkInfo extra info and is compared
                // case-insensitively by lowercasing it first; an empty name is treated as code 1.
                String sExtraApnName = netInfo.getExtraInfo();
                if (TextUtils.isEmpty(sExtraApnName))
                    return 1;
                sExtraApnName = sExtraApnName.toLowerCase();
                if (sExtraApnName.equals("cmwap")) {
                    return 0;
                }
                if (sExtraApnName.equals("cmnet")) {
                    return 1;
                }
                if (sExtraApnName.equals("3gwap")) {
                    return 4;
                }
                if (sExtraApnName.equals("3gnet")) {
                    return 5;
                }
                if (sExtraApnName.equals("uniwap")) {
                    return 2;
                }
                if (sExtraApnName.equals("uninet")) {
                    return 8;
                }
                if (sExtraApnName.equals("ctwap")) {
                    return 9;
                }

                if (sExtraApnName.equals("ctnet") || sExtraApnName.equals("#777")) {
                    return 10;
                }
                if (sExtraApnName.equals("ctlte")) {
                    return 11;
                }

                return 1;
            }
            return 1;
        }

        // Reached only when the active network is not CONNECTED. The method then scans every
        // network for a connected mobile one; connected non-mobile entries are skipped, so they
        // lead to -1 if no mobile network is found.
        NetworkInfo[] infos = connectivityManager.getAllNetworkInfo();
        if (infos == null)
            return NET_UNKNOW;
        int size = infos.length;
        for (int i = 0; i < size; i++) {
            if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
                if (infos[i].getType() == ConnectivityManager.TYPE_MOBILE) {
                    String sExtraApnName = infos[i].getExtraInfo();

                    if (TextUtils.isEmpty(sExtraApnName))
                        return 1;
                    sExtraApnName = sExtraApnName.toLowerCase();
                    if (sExtraApnName.equals("cmwap")) {
                        return 0;
                    }
                    if (sExtraApnName.equals("cmnet")) {
                        return 1;
                    }
                    if (sExtraApnName.equals("3gwap")) {
                        return 4;
                    }
                    if (sExtraApnName.equals("3gnet")) {
                        return 5;
                    }
                    if (sExtraApnName.equals("uniwap")) {
                        return 2;
                    }
                    if (sExtraApnName.equals("uninet")) {
                        return 8;
                    }
                    if (sExtraApnName.equals("ctwap")) {
                        return 9;
                    }
                    if (sExtraApnName.equals("ctnet") || sExtraApnName.equals("#777")) {
                        return 10;
                    }
                    return 1;
                }
            }
        }
        return NET_UNKNOW;
    }

    public static String getIMEI() {
        // The chosen identifier from the getDeviceId fallback chain is passed through
        // P7Util.encryptP7, so callers never get the raw value from this method.
        String originIMIE = getDeviceId();
        return P7Util.encryptP7(originIMIE);
    }

    /**
     * Returns exactly the same value as getIMEI.
     */
    public static String getOriginIMEI() {
        return getIMEI();
    }

    public static String getApkPackageName() {
        return mPackageName;
    }

    /**
     * Cached after the first non-empty result as "ireader_" followed by the version name from
     * APK.getApkVersionName.
     */
    public static String getAPPName(Context context) {
        if (!TextUtils.isEmpty(mAPPName))
            return mAPPName;

        mAPPName = "ireader_" + APK.getApkVersionName(context);
        return mAPPName;
    }

    /**
     * Caches only a positive version code, so a 0 result is fetched again on the next call.
     */
    public static int getAppVersionCode(Context context) {
        if (mAppVersionCode > 0) {
            return mAppVersionCode;
        }
        mAppVersionCode = APK.getAppVersionCode(context, APK.getPackageName(context));
        return mAppVersionCode;
    }

    private static void initBrand() {
        mBrand = Build.BRAND;
        mModelNumber = Build.MODEL;
        mAndroidVersion = Build.VERSION.RELEASE;
        mBuildNumber = Build.DISPLAY;
        // Cuts the build display string to its first 32 characters; shorter or null values are
        // left as they are.
        if (mBuildNumber != null && mBuildNumber.length() > 32) {
            mBuildNumber = mBuildNumber.substring(0, 32);
        }
        // 获得SDK版本
        mSDKVersion = Build.VERSION.SDK_INT;
    }

    /**
     * Gated by PrivacyState.notAllowPrivacy: the OAID request and the ANDROID_ID read run only
     * when that flag is false. The IMEI, IMSI and ICCID reads need the READ_PHONE_STATE
     * permission. SIM type, network type and screen metrics are collected in every case.
     */
    @SuppressLint("MissingPermission")
    private static void initTelepone(Context context) {
        if (context == null)
            return;

        if (!PrivacyState.notAllowPrivacy && !Build.MANUFACTURER.toLowerCase().contains("samsung") &&
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
            // The callback may deliver the OAID after this method returns. Whenever it delivers a
            // non-empty id, it updates both the field and the persisted cache.
            OaidListener miitHelper = new OaidListener(new OaidListener.OaidCallback() {
                @Override
                public void onOaid(@NonNull String ids) {
                    if (!TextUtils.isEmpty(ids)) {
                        DeviceInfor.mOaid = ids;
                        SPHelperTemp.getInstance().setString("KEY_OAID", ids);
                    }
                }
            });
            miitHelper.logDeviceIds(context);
            // Reads whatever OAID the cache holds right now, which may come from an earlier run;
            // an empty string means none has been stored yet.
            mOaid = SPHelperTemp.getInstance().getString("KEY_OAID", "");
        }

        mAPPName = getAPPName(context);

        WindowManager window = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (window != null) {
            if (window.getDefaultDisplay() != null) {
                // These raw display values are overwritten straight away by initDisplayMetrics,
                // which stores the shorter and longer sides instead.
                mScreenWidth = window.getDefaultDisplay().getWidth();
                mScreenHeight = window.getDefaultDisplay().getHeight();
            }
        }
        initDisplayMetrics();

        // Defaults to SIM_INVALID's value; it changes only when a ready SIM reports a non-empty
        // operator code.
        mSimType = "2";
        if (!PrivacyState.notAllowPrivacy) {
            try {
                mAndroidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Throwable e) {
            }
        }
        TelephonyManager tm;
        try {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e1) {
            return;
        }

        if (tm == null)
            return;

        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            String str = tm.getSimOperator();
            if (str.length() > 0) {
                if (str.equals("46000") || str.equals("46002") || str.equals("46007")) {
                    mSimType = "0"; //中国移动卡
                } else if (str.equals("46001")) {
                    mSimType = "1";   //中国联通卡
                } else if (str.equals("46003") || str.equals("46005") || str.equals("46011")) {
                    mSimType = "3";  //中国电信卡
                } else {
                    // Operator codes not in the lists above are stored as the raw operator string,
                    // so mSimType is not limited to "0" to "3".
                    mSimType = str;
                }
            }
        }

        if (PermissionUtils.checkPermission(android.Manifest.permission.READ_PHONE_STATE)) {
            try {
                mIMEI = tm.getDeviceId();
                if (TextUtils.isEmpty(mIMEI)) {
                    // Falls back to slot index 1 when the default device id is empty.
                    mIMEI = tm.getDeviceId(1);
                }
            } catch (Throwable e) {
            }

            mIMSI = tm.getSubscriberId();
            mICCID = tm.getSimSerialNumber();
            // Trims surrounding whitespace while keeping null as null, so later TextUtils.isEmpty
            // checks still work.
            mIMEI = mIMEI == null ? mIMEI : mIMEI.trim();
            mICCID = mICCID == null ? mICCID : mICCID.trim();
        }

        // Stored in mMobileNetworkType; this is separate from the packed network value computed by
        // getNetWorkType.
        mMobileNetworkType = tm.getNetworkType();

        LOG.eOnlyDebug("DeviceInfor", "initTelepone, mOaid=" + mOaid + ", mIMEI=" + mIMEI + ", mAndroidId=" + mAndroidId);
    }

    private static void initDisplayMetrics() {
        Resources resources = IreaderApplication.getInstance().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Normalizes to portrait: width is the smaller pixel count and height the larger, whatever
        // the current rotation.
        mScreenWidth = dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
        mScreenHeight = dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels;
        // Uses ydpi only when it lies strictly between 0.8 and 1.2 times densityDpi (integer
        // arithmetic); otherwise the bucket density is used, which guards against bogus ydpi
        // values. For example, with densityDpi 480 the bounds are 384 and 576, so ydpi 401 is
        // used.
        if (dm.ydpi > dm.densityDpi * 4 / 5 && dm.ydpi < dm.densityDpi * 6 / 5) {
            mScreenDensityDpiY = dm.ydpi;
        } else {
            mScreenDensityDpiY = dm.densityDpi;
        }
        // Diagonal in inches. For example, 1080x1920 at 401 dpi gives sqrt(1080² + 1920²) ≈
        // 2202.9, divided by 401 ≈ 5.49, which rounds to 5 and makes the device a PHONE.
        mScreenInchF = (float) (Math.sqrt(Math.pow(mScreenWidth, 2) + Math.pow(mScreenHeight, 2)) / mScreenDensityDpiY);
        mScreenInch = Math.round(mScreenInchF);

        LOG.E("LOG", "initDisplayMetrics ScreenInch:" + mScreenInch + "," + mScreenInchF + " mScreenWidth:"+mScreenWidth+" mScreenHeight:"+mScreenHeight);
        mScreenType = ScreenType.getScreenType(mScreenInch);
        // mLCDType is still null on the first pass, so getLCDType computes it from the sizes set
        // just above; if it already holds a value, that value is kept.
        mLCDType = getLCDType();
    }

    private static void initRomId() {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getDeclaredMethod("get", String.class);
            // Reads the system property through reflection; any failure, such as the class or
            // method being unavailable, leaves an empty string.
            mRomId = (String) method.invoke(clazz, "ro.ireader.channel");
        } catch (Exception e) {
            mRomId = "";
        }
    }

    /**
     * Builds the string only when it is empty, so the first successful build stays fixed until
     * setURL is called directly.
     */
    private static String initURL(Context context) {
        if (TextUtils.isEmpty(mURL))
            setURL(context);
        return mURL;
    }

    public static void setURL(Context context) {
        StringBuilder urlSb = new StringBuilder();
        urlSb.append("pc=10");
        urlSb.append("&p2=" + Device.CUSTOMER_ID);
        urlSb.append("&p3=" + Device.APP_UPDATE_VERSION);
        urlSb.append("&p4=501657");
        // Falls back to computing the LCD bucket when init has not filled mLCDType yet.
        urlSb.append("&p5=" + (TextUtils.isEmpty(mLCDType) ? getLCDType() : mLCDType));
        // The ICCID is sent digit-shifted by simpleEncode, and an empty string is sent when it is
        // null.
        urlSb.append("&p6=" + simpleEncode(mICCID));
        urlSb.append("&p7=" + getIMEI());
        urlSb.append("&p9=" + mSimType);
        urlSb.append("&p12=" + mRomId);
        urlSb.append("&p16=" + urlEncode(mModelNumber));
        urlSb.append("&p21=" + getNetAndApnType(context));
        urlSb.append("&p22=" + urlEncode(mAndroidVersion));
        urlSb.append("&p25=" + getAppVersionCode(context));
        urlSb.append("&p26=" + mSDKVersion);
        urlSb.append("&rs=sdk");
        // Channel entries are appended in the map's iteration order, and their keys and values are
        // not URL-encoded. A key that matches a fixed parameter such as p2 produces a duplicate
        // query parameter.
        if (Device.sChannelMap != null && Device.sChannelMap.size() > 0) {
            Set<String> keys = Device.sChannelMap.keySet();
            if (keys != null) {
                Iterator<String> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = Device.sChannelMap.get(key);
                    urlSb.append("&" + key + "=" + value);
                }
            }
        }

        mURL = urlSb.toString();
    }

    /**
     * Holds the same fixed parameters as setURL, except pc and rs. Because these go into a map,
     * channel entries put afterward replace fixed keys with the same name rather than duplicating
     * them.
     */
    public static ArrayMap<String, String> getBaseParams(Context context) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("p2", Device.CUSTOMER_ID);
        params.put("p3", Device.APP_UPDATE_VERSION);
        params.put("p4", "501657");
        params.put("p5", TextUtils.isEmpty(mLCDType) ? getLCDType() : mLCDType);
        params.put("p6", simpleEncode(mICCID));
        params.put("p7", getIMEI());
        params.put("p9", mSimType);
        params.put("p12", mRomId);
        params.put("p16", urlEncode(mModelNumber));
        params.put("p21", String.valueOf(getNetAndApnType(context)));
        params.put("p22", urlEncode(mAndroidVersion));
        params.put("p25", String.valueOf(getAppVersionCode(context)));
        params.put("p26", mSDKVersion + "");

        if (Device.sChannelMap != null && Device.sChannelMap.size() > 0) {
            Set<String> keys = Device.sChannelMap.keySet();
            if (keys != null) {
                Iterator<String> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    String value = Device.sChannelMap.get(key);
                    params.put(key, value);
                }
            }
        }
        return params;
    }

    /**
     * Computed once, then cached. It uses the stored sides if they are known, otherwise it reads
     * the application's display metrics.
     */
    public static String getLCDType() {
        if (null == mLCDType) {
        	if(mScreenWidth == 0 || mScreenHeight == 0){
            	DisplayMetrics dm = IreaderApplication.getInstance().getResources().getDisplayMetrics();
                mScreenWidth = dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
                mScreenHeight = dm.widthPixels > dm.heightPixels ? dm.widthPixels : dm.heightPixels;
            }
        	int size =  mScreenWidth * mScreenHeight;
        	// Buckets by total pixel count. For example, 720x1280 = 921600 is at most 800*1280 =
        	// 1024000 and gives "16", while 1080x1920 = 2073600 gives "19".
        	if (size <= 640*480) {
        		mLCDType = "10";
            } else if (size <= 720*720) {
            	mLCDType = "12";
            } else if(size <= 800*1280){
            	mLCDType = "16";
            } else {
            	mLCDType = "19";
            }
        }
        return mLCDType;
    }

    public static String getRomId() {
        return mRomId;
    }

    /**
     * 依次取IMEI、OAID、AndroidId，都没有时取Utdid
     */
    public static String getDeviceId() {
        // Priority order: IMEI, then OAID, then ANDROID_ID, then UTDID. Only the UTDID is fetched
        // and cached lazily here; the other three come from initTelepone.
        if (!TextUtils.isEmpty(mIMEI)) {
            return mIMEI;
        }

        if (!TextUtils.isEmpty(mOaid)) {
            return mOaid;
        }

        if (!TextUtils.isEmpty(mAndroidId)) {
            return mAndroidId;
        }

        if (!TextUtils.isEmpty(mUtdid))
            return mUtdid;

        try {
            mUtdid = Util.urlEncode(UTDevice.getUtdid(APP.getAppContext()));
            return mUtdid;
        } catch (Throwable e) {
            LOG.E("log", e.getMessage());
        }
        // Returned only when every identifier is empty and the UTDID lookup threw.
        return "ffffffffffffffffffffffff";
    }

    public static String getSimType() {
        return mSimType;
    }

    /**
     * 内存是否偏低
     */
    @SuppressWarnings("deprecation")
    public static boolean isLowMemory(Context ctx) {
        // Estimates the memory a screen needs as width * height * 7 bytes, times 4. For example,
        // 1080x1920 needs 58,060,800 bytes, so memory counts as low when maxMemory is below about
        // 116 MB.
        long maxMemory = Runtime.getRuntime().maxMemory();
        WindowManager window = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        int width = window.getDefaultDisplay().getWidth();
        int height = window.getDefaultDisplay().getHeight();

        int requiredMemSize = width * height * 7;
        int recommandMemSize = requiredMemSize * 4;
        if (recommandMemSize > (maxMemory / 2))
            return true;
        return false;
    }

    public static boolean isSimReady(Context ctx) {
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception from the system service counts as "not ready".
            return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        } catch (Throwable e) {
        }

        return false;
    }

    public static String urlEncode(String urlSource) {
        try {
            // A null input makes URLEncoder throw NullPointerException, which is caught, so the
            // method returns null rather than the string "null".
            return URLEncoder.encode(urlSource, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return urlSource;
        } catch (NullPointerException e) {
            return urlSource;
        }
    }

    private static String simpleEncode(String ICCID) {
        if (ICCID == null)
            return "";

        int len = ICCID.length();
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            char c = ICCID.charAt(i);
            // Shifts each ASCII digit up by 17 into the letters A to J, so '0' becomes 'A' and
            // "8986" becomes "IJIG"; every other character is copied unchanged.
            if (c >= 0x30 && c <= 0x39) {
                c += 17;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    // 判断是否含有虚拟按键
    public static boolean hasNavigationBar(Context context) {
        // Compares the reflected real screen size with the app-visible display size. If reflection
        // fails, the default true is returned.
        boolean hasNavigationBar = true;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();
        if (d == null)
            return false;

        int display_heigh = d.getHeight();
        int display_width = d.getWidth();
        try {
            @SuppressWarnings("rawtypes")
            Class display = Display.class;
            Method mt = display.getMethod("getRealSize",
                    new Class[]{Point.class});
            Point point = new Point();
            mt.setAccessible(true);
            mt.invoke(d, point);
            int raw_height = point.y;
            int raw_width = point.x;

            // In portrait only a height difference counts; in landscape a difference in either
            // dimension counts, because the bar may sit at the side.
            if (display_heigh > display_width) {//竖屏
                hasNavigationBar = raw_height != display_heigh;
            } else {//横屏
                hasNavigationBar = raw_width != display_width || raw_height != display_heigh;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNavigationBar;
    }


    /**
     * 判断设备显示密度
     */
    public static final float displayDensity(Context ctx) {
        // Returns 0 for a null context instead of throwing.
        return ctx == null ? 0.0f : ctx.getResources().getDisplayMetrics().density;
    }

    public static int getNavigationBarHeightNew(Activity mActivity) {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        int display_heigh = display.getHeight();
        int display_width = display.getWidth();

        // Reads the system dimension resource for the current orientation: the bar's height in
        // portrait and its width in landscape.
        if (display_heigh > display_width) {//竖屏
            return mActivity.getResources().getDimensionPixelSize(mActivity.getResources().getIdentifier(
                    "navigation_bar_height", "dimen", "android"));
        } else {//横屏
            return mActivity.getResources().getDimensionPixelSize(mActivity.getResources().getIdentifier(
                    "navigation_bar_width", "dimen", "android"));
        }
    }

    /**
     * Decision order: multi-window mode uses the dimension resources; EMUI or Huawei notched
     * screens use the NAVIGATIONBAR_IS_MIN setting; other devices report 0 when gesture navigation
     * is on. Everything else measures the gap between real and visible display size.
     */
    public static int getNavigationBarHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }

        if (APP.isInMultiWindowMode) {
            return getNavigationBarHeightNew(activity);
        }

        if ((isEMUI() || DiffShapeScreenUtil.isDiffScreenHuaWei()) && Build.VERSION.SDK_INT >= 17) {
            Resources resources = activity.getResources();
            if (hasHWNavigationBar(activity)) {
                return getInternalDimensionSize(resources, NAV_BAR_HEIGHT_RES_NAME);
            } else {
                return 0;
            }
        } else {
            if (navigationGestureEnabled(activity)) {
                return 0;
            }
        }

        Display display = activity.getWindowManager().getDefaultDisplay();
        if (display == null) {
            return 0;
        }
        int display_heigh = display.getHeight();
        int display_width = display.getWidth();

        DisplayMetrics realDisplayMetrics = new DisplayMetrics();
        try {
            Class<?> c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, realDisplayMetrics);

            if (display_heigh > display_width) {//竖屏
                // For example, a real height of 2340 and a visible height of 2208 give a bar
                // height of 132 pixels.
                return realDisplayMetrics.heightPixels - display_heigh;
            } else {//横屏
                return realDisplayMetrics.widthPixels - display_width;
            }
        } catch (Exception e) {
            LOG.E("log", e.getMessage());
        }
        return 0;
    }

    public static boolean hasHWNavigationBar(Context context) {
        if (context != null && Build.VERSION.SDK_INT >= 17) {
            // Before API 17, or with a null context, the method reports that a bar is present.
            int v = Settings.Global.getInt(context.getContentResolver(), NAVIGATIONBAR_IS_MIN, NAVIGATIONBAR_IS_MIN_DEFAULT);
            if (v != 0) { //if the value is zero, then it shows the navigationbar
                return false;  //otherwise it is hidden
            }
        }
        return true;
    }

    private static int getInternalDimensionSize(Resources res, String key) {
        int result = 0;
        // Returns 0 when the platform has no such dimen, because getIdentifier then yields 0.
        int resourceId = res.getIdentifier(key, "dimen", "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * 是否开启了全面屏手势（设置值非0即为开启）
     */
    @TargetApi(17)
    public static boolean navigationGestureEnabled(Context context) {
        int val = 0;
        if (Build.VERSION.SDK_INT >= 17) {
            // The setting key depends on the brand from getDeviceInfo. The global table is checked
            // first and the system table only when the global value is 0.
            val = Settings.Global.getInt(context.getContentResolver(), getDeviceInfo(), 0);
            if (val == 0) {
                val = Settings.System.getInt(context.getContentResolver(), getDeviceInfo(), 0);
            }
        }
        return val != 0;
    }

    public static String getDeviceInfo() {
        // Maps the device brand to that vendor's settings key for full-screen gestures; empty or
        // unlisted brands use the Huawei key NAVIGATIONBAR_IS_MIN.
        String brand = Build.BRAND;
        if (TextUtils.isEmpty(brand))
            return NAVIGATIONBAR_IS_MIN;

        if (brand.equalsIgnoreCase("HUAWEI")) {
            return NAVIGATIONBAR_IS_MIN;
        } else if (brand.equalsIgnoreCase("XIAOMI")) {
            return "force_fsg_nav_bar";
        } else if (brand.equalsIgnoreCase("Meitu")) {
            return "force_fsg_nav_bar";
        } else if (brand.equalsIgnoreCase("VIVO")) {
            return "navigation_gesture_on";
        } else if (brand.equalsIgnoreCase("OPPO")) {
            return "navigation_gesture_on";
        } else if (brand.equalsIgnoreCase("GIONEE")) {
            return "gesture_replace_navigation_bar";
        } else if (brand.equalsIgnoreCase("OnePlus")) {
            return "oneplus_fullscreen_gesture_type";
        } else {
            return NAVIGATIONBAR_IS_MIN;
        }
    }

    /**
     * 是否可以沉浸式显示：竖屏且存在虚拟导航栏
     */
    public static boolean isCanImmersive(Context context) {
        // Returns true when the display is null or the reflective size lookup fails; landscape
        // always returns false.
        if (Build.VERSION.SDK_INT < 19) {
            return false;
        }

        boolean hasNavigationBar = true;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display d = windowManager.getDefaultDisplay();
        if (d == null)
            return hasNavigationBar;

        int display_heigh = d.getHeight();
        int display_width = d.getWidth();
        try {
            @SuppressWarnings("rawtypes")
            Class display = Display.class;
            Method mt = display.getMethod("getRealSize",
                    new Class[]{Point.class});
            Point point = new Point();
            mt.setAccessible(true);
            mt.invoke(d, point);
            int raw_height = point.y;
            int raw_width = point.x;

            if (display_heigh > display_width) {//竖屏
                boolean hasNavi = false;
                try {
                    // Once a navigation bar background view is seen, the persisted flag stays
                    // true, so later portrait checks succeed even if the current activity has no
                    // such view.
                    hasNavi = SPHelperTemp.getInstance().getBoolean("HAS_NAVIGATIONBAR", false);
                    if (!hasNavi) {
                        hasNavi = APP.getCurrActivity().getWindow().getDecorView()
                                .findViewById(android.R.id.navigationBarBackground) != null;
                        if (hasNavi) {
                            SPHelperTemp.getInstance().setBoolean("HAS_NAVIGATIONBAR", true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return raw_height != display_heigh || hasNavi;
            } else {//横屏
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNavigationBar;
    }

    /**
     * @return 返回网络状态 -1表示未知
     */
    public static int parserNetType() {
        // Worked example: 31301 splits into APN 1, telephony type 13 and generation 3, giving
        // NET_4G. Without a generation, 1301 gives generation 0 and type 13, which the switch maps
        // to NET_4G. The value 99 returns NET_UNKNOW.
        int netType = getNetAndApnType(APP.getAppContext());
        int apnType = netType % 100;
        int netWorkTypePresentation = (netType / 100) % 100;
        int bigNetWorkType = (netType / 10000) % 100;

        if (apnType == NET_TYPE_UNKNOW) {
            return NET_UNKNOW;
        }

        // APN code 3 is what getNetTypeImmediately returns for Wi-Fi, so Wi-Fi wins before any
        // telephony type is considered.
        if (apnType == 3) {
            return NET_WIFI;
        }

        if (bigNetWorkType == 3) {
            return NET_4G;
        }

        if (bigNetWorkType == 2) {
            return NET_3G;
        }

        if (bigNetWorkType == 1) {
            return NET_2G;
        }

        switch (netWorkTypePresentation) {
            case 3:              //UMTS
            case 5:               // EVDO_0
            case 6:               // EVDO_A
            case 8:               // HSDPA
            case 9:               // HSUPA
            case 10:              // HSPA
            case 12:              // EVDO_B
            case 14:              // EHRPD
            case 15:              // HSPAP
                return NET_3G;
            case 13:              // LTE
                return NET_4G;
            case 1:              // GPRS
            case 2:              // EDGE
            case 4:              // CDMA
            case 7:              // 1xRTT
            case 11:              // IDEN
                return NET_2G;
        }

        // Reached only when generation and telephony type gave no answer; it guesses from the APN
        // name instead. The 3g APNs count as 3G, and the other listed APNs count as 2G.
        switch (apnType) {
            case 5:                     //3GNET
            case 4:                     //3GWAP
                return NET_3G;
            case 0:                     //CMWAP
            case 2:                     //UNIWAP
            case 9:                     //CTWAP
            case 1:                     //CMNET
            case 8:                     //UNINET
            case 10:                     //CTNET
                return NET_2G;
        }

        // If no rule matched, a missing generation or telephony type means unknown; otherwise the
        // network is treated as 3G.
        if (bigNetWorkType == 0 || netWorkTypePresentation == 0) {
            return NET_UNKNOW;
        }
        return NET_3G;
    }

    public static boolean isTabletDevice() {
        // Screen-layout size 3 and 4 are the LARGE and XLARGE buckets, so both count as tablets.
        return (APP.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= 3;
    }

    /**
     * 是否为华为EMUI系统
     */
    public static boolean isEMUI() {
        try {
            Properties prop = new Properties();
            File file = new File(Environment.getRootDirectory(), "build.prop");
            prop.load(new FileInputStream(file));
            // Treats any device whose build.prop defines an EMUI API level property as EMUI; a
            // read or parse failure yields false.
            return (prop.getProperty("ro.build.hw_emui_api_level", null) != null);
        } catch (Exception e) {
            return false;
        }
    }

    public static String getLocalMacAddress() {
        // Returns a fixed marker string without touching the network interfaces when privacy
        // collection is not allowed.
        if (PrivacyState.notAllowPrivacy) {
            return "unknown-not-allow-privacy";
        }

        String strMacAddr = "";
        try {
            InetAddress ip = getLocalInetAddress();
            byte[] b = NetworkInterface.getByInetAddress(ip).getHardwareAddress();
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < b.length; i++) {
                if (i != 0) {
                    buffer.append(':');
                }
                String str = Integer.toHexString(b[i] & 0xFF);
                // Adding 0 to a String concatenates, which pads one-digit bytes. For example, byte
                // 0x0A gives "a", then "0a", and finally "0A" after upper-casing.
                buffer.append(str.length() == 1 ? 0 + str : str);
            }
            strMacAddr = buffer.toString().toUpperCase();
            if (!TextUtils.isEmpty(strMacAddr)) {
                // Persists every successful read so later failures can fall back to the last known
                // address.
                SPHelper.getInstance().setString("wlan_mac_address", strMacAddr);
            }
        } catch (Throwable e) {
        }
        if (TextUtils.isEmpty(strMacAddr)) {
            strMacAddr = SPHelper.getInstance().getString("wlan_mac_address", "");
        }
        return strMacAddr;
    }

    public static InetAddress getLocalInetAddress() {
        InetAddress ip = null;
        try {
            Enumeration<NetworkInterface> en_netInterface = NetworkInterface.getNetworkInterfaces();
            while (en_netInterface.hasMoreElements()) {
                NetworkInterface ni = en_netInterface.nextElement();
                Enumeration<InetAddress> en_ip = ni.getInetAddresses();
                while (en_ip.hasMoreElements()) {
                    ip = en_ip.nextElement();
                    // Keeps the first non-loopback address whose text has no colon, which excludes
                    // IPv6 forms. Any other address is reset to null so the outer loop continues,
                    // and the method returns null when no address qualifies.
                    if (!ip.isLoopbackAddress() && ip.getHostAddress().indexOf(":") == -1)
                        break;
                    else
                        ip = null;
                }
                if (ip != null) {
                    break;
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return ip;
    }
}
