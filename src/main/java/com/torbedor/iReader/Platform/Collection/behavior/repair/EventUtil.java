/*
 * Gathers device, app and SIM details for event uploads and builds request parameter strings and
 * signatures. getClientDataMap drives most of the helpers: each helper reads one value through the
 * application context, catches failures, and returns an empty or default value. The results are
 * packed into a string map, and the call also records in SPHelperTemp whether an IMEI could be
 * read. generateSession creates and stores a hashed session ID, and allowUpload compares the
 * current network type with the configured list. getUrledParamStr and doSign turn a parameter map
 * into a query string or an MD5 signature.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.ta.utdid2.device.UTDevice;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.CollectionUtil;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;

import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

@Deprecated
public final class EventUtil {

    /**
     * SIM operator categories that getSimType returns as decimal strings; SIM_INVALID is the
     * result when no ready SIM or operator code is found.
     */
    public static final int SIM_MOBILE = 0;
    public static final int SIM_UNICOM = 1;
    public static final int SIM_INVALID = 2;
    public static final int SIM_TELECOM = 3;

    private EventUtil() {
        // Throwing in the private constructor stops even reflective instantiation of this
        // static-only class.
        throw new AssertionError();
    }

    /**
     * Passing -1 uses the current time; any other value is taken as epoch milliseconds. The date
     * is formatted as yyyyMMdd in the device time zone, so the eight digits parse as one int: the
     * year first, then a two-digit month and day.
     */
    public static int getTime(long time) {
        Date d;
        if (time == -1)
            d = new Date();
        else {
            d = new Date(time);
        }
        CharSequence date = DateFormat.format("yyyyMMdd", d);

        return Integer.parseInt(date.toString());
    }

    /**
     * Returns true when the setting is the "-1" default. Otherwise the net type from
     * Device.getNetType is converted to a string and compared, ignoring case, with each
     * comma-separated entry; e.g. the setting "1,3" allows type 3 and blocks type 2.
     */
    public static boolean allowUpload() {
        boolean ret = true;
        if (!EventConstants.sAllowNetWorkType.equals(EventConstants.DEFAULT_ALLOW_NETWORKTYPE)) {
            int type = Device.getNetType();
            String dipType = String.valueOf(type);
            String[] typeArray = EventConstants.sAllowNetWorkType.split(",");

            int len = (typeArray == null) ? 0 : typeArray.length;
            if (len != 0) {
                for (int i = 0; i < len; i++) {
                    if (typeArray[i].equalsIgnoreCase(dipType))
                        return ret;
                }
                return false;
            } else {
                ret = EventConstants.sAllowNetWorkType.equalsIgnoreCase(dipType);
            }
        }
        return ret;

    }

    /**
     * Builds the same time-plus-random text as BehaviorUtil.createSeesionId, prefixes the user
     * name and an underscore, and hashes the result with MD5, so the stored ID is a digest rather
     * than the raw text.
     */
    @SuppressLint("DefaultLocale")
    public static String generateSession(Context mContext) {
        String sessionId = null;
        try {
            sessionId = "";

            Calendar currTime = Calendar.getInstance();
            int currYear = currTime.get(Calendar.YEAR);
            int currMonth = currTime.get(Calendar.MONTH) + 1;
            int currDay = currTime.get(Calendar.DAY_OF_MONTH);
            int currHour = currTime.get(Calendar.HOUR_OF_DAY);
            int currMinute = currTime.get(Calendar.MINUTE);
            int currSecond = currTime.get(Calendar.SECOND);

            Random random = new Random(System.currentTimeMillis());
            int randomNum = Math.abs(random.nextInt() % 1000000);

            sessionId = String.format("%02d%02d%02d%02d%02d%02d%06d",
                    currYear % 100, currMonth, currDay,
                    currHour, currMinute, currSecond, randomNum);
            String user_id = Account.getInstance().getUserName();
            sessionId = MD5.getMD5(user_id + "_" + sessionId);
            LOG.d("sessionId::" + sessionId);

        } catch (Exception e) {
            // Any failure while building or hashing the ID makes it "unknown".
            sessionId = "unknown";
            LOG.e("generateSession::" + e);
        } finally {
            // The finally block stores whatever ID was reached, so the preference is written on
            // both success and failure.
            SPHelperTemp.getInstance().setString(EventConstants.SESSION_ID_KEY, sessionId);
        }
        return sessionId;
    }

    /**
     * URL-encodes the identifier from UTDevice.getUtdid; returns "" if that call or the encoding
     * throws.
     */
    public static String getDeviceId(Context mContext) {

        String deviceId = "";
        try {
            deviceId = Util.urlEncode(UTDevice.getUtdid(mContext));
        } catch (Exception e) {
            LOG.e("Could not get device id");
        }

        return deviceId;
    }

    public static String getPackageName(Context mContext) {
        return mContext.getPackageName();
    }

    /**
     * Reads the application label through PackageManager; returns "" when the package lookup
     * fails.
     */
    public static String getAppName(Context mContext) {
        String applicationName = "";
        try {
            PackageManager packageManager = mContext.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), 0);
            applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
            LOG.e("Could not get app name");
        }
        return applicationName;
    }

    /**
     * Returns -1 when the package info cannot be read, and that -1 then flows into
     * getClientDataSign and getClientDataMap.
     */
    public static Integer getVersionCode(Context mContext) {
        Integer code = -1;

        try {
            PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            code = pinfo.versionCode;

        } catch (Exception e) {
            LOG.e("Could not get versionCode:", e);
        }

        return code;
    }

    /**
     * Returns "" when the package lookup throws.
     */
    public static String getVersionName(Context mContext) {
        String name = "";

        try {
            PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            name = pinfo.versionName;

        } catch (Exception e) {
            LOG.e("Could not get versionName:", e);
        }
        return name;
    }


    /**
     * Reports the resolution as the long side, then "x", then the short side, whatever the
     * orientation; e.g. a 1080 by 2340 display gives "2340x1080". It first fills metrics from
     * getMetrics, then calls getRealMetrics by reflection. If the reflective call fails, the catch
     * falls back to the metrics already filled.
     */
    public static String getScreenResolution(Context mContext) {

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        String strResolution;
        try {

            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
            DisplayMetrics dm = new DisplayMetrics();
            Class<?> c;
            c = Class.forName("android.view.Display");

            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, dm);
            strResolution = String.format(Locale.US, "%dx%d", Math.max(dm.widthPixels, dm.heightPixels),
                    Math.min(dm.widthPixels, dm.heightPixels));
        } catch (Exception e) {
            strResolution = String.format(Locale.US, "%dx%d", Math.max(metrics.widthPixels, metrics.heightPixels),
                    Math.min(metrics.widthPixels, metrics.heightPixels));
        }
        return strResolution;
    }

    /**
     * Returns getDeviceId's result as is, so it can be null; returns "" only if the call throws.
     * getClientDataMap checks the result with TextUtils.isEmpty.
     */
    public static String getImei(Context mContext) {
        String imei = "";
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
            LOG.e("Could not get IMEI:", e);
        }
        return imei;
    }

    /**
     * Returns the platform value as is, or "" if the call throws; getClientDataMap replaces a null
     * with "".
     */
    public static String getSimSerialNumber(Context mContext) {
        String serial = "";
        try {
            TelephonyManager manager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            serial = manager.getSimSerialNumber();

        } catch (Exception e) {
            LOG.e("Could not get Sim netCode:", e);
        }
        return serial;
    }

    /**
     * Classifies only a SIM in SIM_STATE_READY with a non-empty operator code. The listed codes
     * map to SIM_MOBILE, SIM_UNICOM or SIM_TELECOM, so "46001" gives "1". Any other code is
     * returned unchanged, and every other case gives "2".
     */
    public static String getSimType(Context mContext) {
        String simtype = String.valueOf(SIM_INVALID);
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                int state = tm.getSimState();
                if (TelephonyManager.SIM_STATE_READY == state) {
                    String iNumeric = tm.getSimOperator();
                    if (iNumeric.length() > 0) {
                        if (iNumeric.equals("46000") || iNumeric.equals("46002") || iNumeric.equals("46007")) {
                            simtype = String.valueOf(SIM_MOBILE);
                        } else if (iNumeric.equals("46001")) {
                            simtype = String.valueOf(SIM_UNICOM);
                        } else if (iNumeric.equals("46003") || iNumeric.equals("46005")
                                || iNumeric.equals("46011")) {
                            simtype = String.valueOf(SIM_TELECOM);
                        } else {
                            simtype = iNumeric;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOG.e("Could not get Sim netCode:", e);
        }

        return simtype;
    }


    /**
     * Hashes the app update version, channel ID, version code and user name, joined with no
     * separators. If the account has no user name, it falls back to the "UserName" preference.
     * Returns "" if anything throws.
     */
    public static String getClientDataSign(Context context) {
        String sign = "";
        try {
            String app_version = Device.APP_UPDATE_VERSION;
            String channel_id = Device.CUSTOMER_ID;
            int version_code = getVersionCode(context);
            String user_id = Account.getInstance().getUserName();

            if (TextUtils.isEmpty(user_id)) {
                user_id = SPHelper.getInstance().getString("UserName", "");
            }
            sign = MD5.getMD5(app_version + channel_id + version_code + user_id);
        } catch (Exception e) {
            LOG.e("Could not get clientdata sign");
        }

        return sign;
    }

    /**
     * Builds key=value pairs joined by &, URL-encoding only the values. Entries with an empty key
     * or a null value are skipped. The order follows the map's iteration, so {a=1, b=x y} gives
     * "a=1&b=x+y".
     */
    public static String getUrledParamStr(Map<String, String> param) {
        StringBuilder temp = new StringBuilder(10);
        temp.setLength(0);
        for (Map.Entry<String, String> entry : param.entrySet()) {
            if (null == entry) {
                continue;
            }

            String key = entry.getKey();
            String value = entry.getValue();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            if (value == null) continue;
            temp.append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue())).append("&");
        }

        String params = temp.toString();
        // An empty map, or one whose entries are all skipped, gives ""; otherwise the trailing &
        // is cut off.
        if (params.length() < 1) {
            params = "";
        } else {
            params = params.substring(0, params.length() - 1);
        }

        return params;

    }

    /**
     * Sorts the keys and skips empty keys and null values, then joins the pairs with & without
     * URL-encoding and returns the MD5 of that text. The value under reverseKey is reversed first,
     * so {b=2, a=xy} with reverseKey "a" hashes "a=yx&b=2".
     */
    public static String doSign(Map<String, String> maps, String reverseKey) {

        final List<String> keys = new ArrayList<String>(maps.keySet());
        Collections.sort(keys);

        final StringBuilder data = new StringBuilder();
        for (final String key : keys) {
            if (TextUtils.isEmpty(key))
                continue;
            final String value = maps.get(key);
            if (value == null)
                continue;
            // Adding & only before pairs after the first leaves no trailing separator, which keeps
            // the signed text exact.
            if (data.length() > 0) {
                data.append("&");
            }
            data.append(key).append("=").append(key.equals(reverseKey) ? new StringBuffer(value).reverse() : value);
        }

        return MD5.getMD5(data.toString());

    }

    /**
     * Collects client details through BEvent.getAppContext into a string ArrayMap for upload. Each
     * call also updates the IMEI preferences, so calling it has a side effect.
     */
    public static ArrayMap<String, String> getClientDataMap() {
        // 包名
        String packageName = getPackageName(BEvent.getAppContext());

        // App版本号
        int versionCode = getVersionCode(BEvent.getAppContext());

        // App版本名称
        String versionName = getVersionName(BEvent.getAppContext());

        // 分辨率
        String screenResolution = EventUtil.getScreenResolution(BEvent.getAppContext());

        // 设备IMEI
        String imei = EventUtil.getImei(BEvent.getAppContext());

        // When no IMEI is read, the miss counter goes up by one and IMEI_KEY is set to false; a
        // successful read sets it to true and leaves the counter unchanged.
        if (TextUtils.isEmpty(imei)) {
            int record_count = SPHelperTemp.getInstance().getInt(EventConstants.IMEI_COUNT_KEY, 0);
            SPHelperTemp.getInstance().setInt(EventConstants.IMEI_COUNT_KEY, ++record_count);
            SPHelperTemp.getInstance().setBoolean(EventConstants.IMEI_KEY, false);

        } else {
            SPHelperTemp.getInstance().setBoolean(EventConstants.IMEI_KEY, true);
        }


        // 广告号
        String deviceId = getDeviceId(BEvent.getAppContext());

        // SIM卡运营商名称
        String simType = EventUtil.getSimType(BEvent.getAppContext());

        // SIM卡序列号
        String simNum = EventUtil.getSimSerialNumber(BEvent.getAppContext());

        // 网络类型
        int network = DeviceInfor.getNetAndApnType(BEvent.getAppContext());

        // Every value is a string: network and versionCode are converted with + "", and several
        // fields are sent as fixed values or empty strings.
        ArrayMap<String, String> jsonObject = new ArrayMap<String, String>();
        jsonObject.put("type", EventConstants.CLIENTDATA_TYPE); //类型
        jsonObject.put("package_name", packageName); //包名
        jsonObject.put("app_version", Device.APP_UPDATE_VERSION); //App版本号
        jsonObject.put("device_id", deviceId); //广告号
        // Uses the account name as is, without the preference fallback that getClientDataSign
        // applies.
        jsonObject.put("user_id", Account.getInstance().getUserName()); //用户ID
        jsonObject.put("rgt", "7"); //UA类型
        jsonObject.put("channel_id", Device.CUSTOMER_ID); //渠道ID
        jsonObject.put("channel_id2", ""); //渠道ID2
        jsonObject.put("channel_inner", ""); //母包渠道
        jsonObject.put("os_version", Build.VERSION.RELEASE); // Android OS版本
        jsonObject.put("app_platform", "501657");
        jsonObject.put("resolution", screenResolution); //分辨率
        jsonObject.put("network", network + ""); //网络类型
        jsonObject.put("version_code", versionCode + ""); //App版本号ID
        jsonObject.put("version_name", versionName); //App版本名称
        jsonObject.put("device_manufacturer", Build.MANUFACTURER); //设备生产商
        jsonObject.put("device_brand", Build.BRAND); //设备品牌
        jsonObject.put("device_model", Build.MODEL); //设备型号
        jsonObject.put("imei", imei); //设备IMEI
        jsonObject.put("phone_apn", simType); //SIM卡运营商ID
        // simNum may be null and is replaced with "", while imei is put unchanged.
        jsonObject.put("sim_num", simNum == null ? "" : simNum); //SIM卡序列号
        jsonObject.put("phone_num", ""); //手机号码
        jsonObject.put("topic", CollectionUtil.CONFIG_TOPIC_CLIENTDATA); //JSON类型

        return jsonObject;
    }
}
