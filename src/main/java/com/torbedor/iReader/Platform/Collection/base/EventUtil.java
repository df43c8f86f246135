/*
 * Static helpers that gather device, app, SIM and account details from the Android context held by
 * BEvent and shape them into upload payloads: getClientDataMap builds a string map of these
 * values, and getDeviceParams builds a JSON object from them. getUrledParamStr turns a map into a
 * query string, and doSign hashes sorted pairs with MD5. allowUpload checks the current network
 * type against a configured list. generateSession creates a session id and stores it under
 * "session_id" in SPHelperTemp. getLogPathDefault writes the shared static sLogPath. Lookups that
 * fail are logged and replaced by "", -1 or "2" rather than thrown.
 */
package com.torbedor.iReader.Platform.Collection.base;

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
import com.torbedor.iReader.Platform.Collection.BEvent;
import com.torbedor.iReader.Platform.Collection.CollectionUtil;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.Util;

import java.io.File;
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

import org.json.JSONException;
import org.json.JSONObject;

public final class EventUtil
{

    /**
     * These codes match the strings that getSimType returns: "0", "1" and "3" for the known
     * operator groups, and "2" when no usable SIM is found.
     */
    public static final int SIM_INVALID = 2;
    public static final int SIM_MOBILE = 0;
    public static final int SIM_TELECOM = 3;
    public static final int SIM_UNICOM = 1;
    /**
     * This is set by getLogPathDefault and keeps its last value if a later call fails to resolve
     * any cache directory.
     */
    public static String sLogPath;

    private EventUtil()
    {
        // Throwing here blocks creation of an instance even through reflection, so the class is
        // used only through its static methods.
        throw new AssertionError();
    }

    /**
     * A time of -1 means the current moment. The year, month and day digits are joined and parsed,
     * so the result is an 8-digit int, and a later day always compares greater.
     */
    public static int getTime(long time)
    {
        Object date;
        if(time == -1L)
            date = new Date();
        else
            date = new Date(time);
        return Integer.parseInt(DateFormat.format("yyyyMMdd", ((java.util.Date) (date))).toString());
    }

    /**
     * The external cache directory is tried first and the internal one is the fallback. If both
     * lookups throw, the method returns the previous sLogPath, which may be null.
     */
    public static String getLogPathDefault()
    {
        try
        {
            File cacheDir = BEvent.getAppContext().getExternalCacheDir();
            if(cacheDir == null)
                cacheDir = BEvent.getAppContext().getCacheDir();
            sLogPath = (new StringBuilder())
                    .append(cacheDir)
                    .append(File.separator)
                    .append(".mob_analysis").toString();
        }
        catch(Throwable throwable)
        {
            LOG.e("getExternalCacheDir fail", throwable);
            try
            {
                sLogPath = (new StringBuilder())
                        .append(BEvent.getAppContext().getCacheDir())
                        .append(File.separator)
                        .append(".mob_analysis").toString();
            }
            catch(Exception e1)
            {
                LOG.e("getCacheDir fail", e1);
            }
        }
        return sLogPath;
    }

    public static boolean allowUpload()
    {
        // This is reached only when the list is not "-1", and it becomes true only when one entry
        // equals the current network type.
        boolean allowed = false;
        // "-1" allows every network type
        if(!EventConstants.sAllowNetWorkType.equals("-1"))
        {
            boolean matched = true;
            int type = Device.getNetType();
            String tmp = String.valueOf(type);
            // String.split never returns null, and it returns an empty array only when the list
            // holds nothing but commas. Any other string, even "", yields at least one element.
            String arr[] = EventConstants.sAllowNetWorkType.split(",");
            int i;
            if(arr == null)
            {
                i = 0;
            } else
            {
                i = arr.length;
            }
            if(i == 0)
            {
                return EventConstants.sAllowNetWorkType.equalsIgnoreCase(tmp);
            }
            i = 0;
            // A linear scan that compares each entry without regard to case. For example, with the
            // list "1,3" and a network type of 3, the second entry matches and the loop breaks
            // with matched still true.
            do
            {
                if(i >= arr.length)
                {
                    // Reaching the end of the array without a match is the only path that makes
                    // the result false.
                    matched = false;
                    break;
                }
                if(arr[i].equalsIgnoreCase(tmp))
                    break;
                i++;
            } while(true);
            allowed = matched;
        } else
        {
            return true;
        }
        return allowed;
    }

    @SuppressLint("DefaultLocale")
    public static String generateSession(Context context)
    {
        String sessionId = null;
        try
        {
            sessionId = "";
            Calendar currTime = Calendar.getInstance();
            int currYear = currTime.get(Calendar.YEAR);
            int currMonth = currTime.get(Calendar.MONTH) + 1;
            int currDay = currTime.get(Calendar.DAY_OF_MONTH);
            int currHour = currTime.get(Calendar.HOUR_OF_DAY);
            int currMinute = currTime.get(Calendar.MINUTE);
            int currSecond = currTime.get(Calendar.SECOND);
            Random random = new Random(System.currentTimeMillis());
            // The remainder of nextInt can be negative, so abs is taken and the range is 0 to
            // 999999. %06d then pads this to exactly six digits.
            int r = Math.abs(random.nextInt() % 1000000);
            // The result has twelve digits of two-digit year, month, day, hour, minute and second,
            // followed by six random digits, so it is always 18 characters long.
            sessionId =
                    String.format("%02d%02d%02d%02d%02d%02d%06d", new Object[]
                    {
                            Integer.valueOf(currYear % 100), Integer.valueOf(currMonth),
                            Integer.valueOf(currDay), Integer.valueOf(currHour),
                            Integer.valueOf(currMinute), Integer.valueOf(currSecond),
                            Integer.valueOf(r)
                    });
            String user_id = Account.getInstance().getUserName();
            // The MD5 input is "<userName>_<18 digits>". A null user name becomes the text "null"
            // through String.valueOf.
            sessionId = MD5.getMD5(new StringBuilder(String.valueOf(user_id)).append
                    ("_").append(sessionId).toString());
            LOG.d((new StringBuilder("sessionId::")).append(sessionId).toString());
        }
        catch(Exception exception)
        {
            sessionId = "unknown";
            LOG.e((new StringBuilder("generateSession::")).append(exception).toString());
            return sessionId;
        }
        finally
        {
            // The finally block runs on both paths, so SPHelperTemp holds whatever id is returned,
            // including "unknown" after a failure.
            SPHelperTemp.getInstance().setString("session_id", sessionId);
        }
        return sessionId;
    }

    public static String getDeviceId(Context appContext)
    {
        String s;
        try
        {
            // The utdid is URL-encoded before it is returned. Any exception gives "", so callers
            // never get an exception from this method.
            s = Util.urlEncode(UTDevice.getUtdid(appContext));
        }
        catch(Exception e)
        {
            LOG.e("Could not get device id");
            return "";
        }
        return s;
    }

    public static String getPackageName(Context appContext)
    {
        return appContext.getPackageName();
    }

    public static String getAppName(Context appContext)
    {
        String applicationLabel;
        try
        {
            PackageManager packageManager = appContext.getPackageManager();
            // With flags 0 only basic application info is requested. If the package is not found,
            // the label falls back to "".
            ApplicationInfo appInfo = packageManager.getApplicationInfo(appContext.getPackageName(), 0);
            applicationLabel = (String) packageManager.getApplicationLabel(appInfo);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            applicationLabel = "";
            LOG.e("Could not get app name");
        }
        return applicationLabel;
    }

    public static Integer getVersionCode(Context appContext)
    {
        Integer integer;
        try
        {
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            integer = Integer.valueOf(packageInfo.versionCode);
        }
        catch(Exception e)
        {
            // A result of -1 marks a failed lookup. getClientDataSign and getClientDataMap both
            // use this value as it is.
            integer = -1;
            LOG.e("Could not get versionCode:", e);
        }
        return integer;
    }

    public static String getVersionName(Context appContext)
    {
        String versionName;
        try
        {
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            versionName = packageInfo.versionName;
        }
        catch(Exception e)
        {
            versionName = "";
            LOG.e("Could not get versionName:", e);
        }
        return versionName;
    }

    public static String getScreenResolution(Context appContext)
    {
        String s;
        // The display metrics are filled first so that the catch block has values to fall back on
        // if the reflective call fails.
        WindowManager windowManager = (WindowManager) appContext.getSystemService("window");
        DisplayMetrics displayMetrics = new DisplayMetrics();
        try
        {
            Display display = windowManager.getDefaultDisplay();
            display.getMetrics(displayMetrics);
            DisplayMetrics dm = new DisplayMetrics();
            // getRealMetrics is reached through reflection. If it cannot be found or invoked, the
            // exception sends control to the catch block, which uses the getMetrics values.
            Class c = Class.forName("android.view.Display");
            Method method = c.getMethod("getRealMetrics", new Class[]
            {
                    android.util.DisplayMetrics.class
            });
            method.invoke(display, new Object[]
            {
                    dm
            });
            // The longer side is always printed first, whatever the orientation. For example, 1080
            // wide and 1920 high gives "1920x1080". Locale.US keeps the digits ASCII.
            s = String.format(Locale.US, "%dx%d", new Object[]
            {
                    Integer.valueOf(Math.max(dm.widthPixels, dm.heightPixels)),
                    Integer.valueOf(Math.min(dm.widthPixels, dm.heightPixels)
                    )
            });
        }
        catch(Exception exception)
        {
            s = String.format(Locale.US, "%dx%d", new Object[]
            {
                    Integer.valueOf(Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels
                    )), Integer.valueOf(Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels
            ))
            });
        }
        return s;
    }

    public static String getImei(Context appContext)
    {
        String deviceId;
        try
        {
            // If the lookup throws, for example because the permission is missing, the result is
            // "". The call itself may also return null, which callers have to handle.
            deviceId = ((TelephonyManager) appContext.getSystemService("phone")).getDeviceId();
        }
        catch(Exception e)
        {
            deviceId = "";
            LOG.e("Could not get IMEI:", e);
        }
        return deviceId;
    }

    public static String getSimSerialNumber(Context appContext)
    {
        String simSerialNumber;
        try
        {
            simSerialNumber = ((TelephonyManager) appContext.getSystemService("phone")).getSimSerialNumber();
        }
        catch(Exception exception)
        {
            simSerialNumber = "";
            LOG.e("Could not get Sim netCode:", exception);
        }
        return simSerialNumber;
    }

    public static String getSimType(Context appContext)
    {
        try
        {
            TelephonyManager tm = (TelephonyManager) appContext.getSystemService("phone");
            // A SIM state of 5 is the ready state. A SIM that is not ready, a missing manager or
            // an empty operator string all fall through to "2".
            if (tm != null && tm.getSimState() == 5)//SIM_STATE_READY
            {
                String simOperator = tm.getSimOperator();
                if (simOperator.length() > 0)
                {
                    if (simOperator.equals("46000") || simOperator.equals("46002")
                            || simOperator.equals("46007"))
                        return "0";
                    if (simOperator.equals("46001"))
                        return "1";
                    if (simOperator.equals("46003") || simOperator.equals("46005")
                            || simOperator.equals("46011"))
                        return "3";
                    // An operator code outside the three groups is returned unchanged, so the
                    // result is not limited to the SIM_* codes.
                    return simOperator;
                }
            }
        }
        catch (Exception e)
        {
            LOG.e("Could not get Sim netCode:", e);
        }
        return "2";
    }

    public static String getClientDataSign(Context appContext)
    {
        String md5;
        try
        {
            String app_version = Device.APP_UPDATE_VERSION;
            String channel_id = Device.CUSTOMER_ID;
            // The Integer is unboxed here, and it is -1 when the package lookup failed.
            int version_code = getVersionCode(appContext).intValue();
            String user_id = Account.getInstance().getUserName();
            // If the account has no user name, the stored "UserName" preference is used, which
            // defaults to "".
            if (TextUtils.isEmpty(user_id))
                user_id = SPHelper.getInstance().getString("UserName", "");
            // The MD5 input is app version, channel id, version code and user id joined with no
            // separators.
            md5 = MD5.getMD5((new StringBuilder(String.valueOf(app_version))).append(channel_id)
                    .append(version_code).append(user_id).toString());
        }
        catch (Exception e)
        {
            md5 = "";
            LOG.e("Could not get clientdata sign");
        }
        return md5;
    }

    /**
     * The pair order follows the map's iteration order, and only values are URL-encoded, not keys.
     * For example, {a: "x y"} gives "a=x+y".
     */
    public static String getUrledParamStr(Map<String, String> param)
    {
        StringBuilder temp = new StringBuilder(10);
        temp.setLength(0);

        for (Map.Entry<String, String> entry : param.entrySet()) {
            if (entry != null) {
                String key = entry.getKey();
                String value = entry.getValue();

                // Pairs with an empty key or a null value are dropped, so a map with only such
                // entries gives "".
                if (!TextUtils.isEmpty(key) && (value != null)) {
                    temp.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue()) + "&");
                }
            }
        }


        String result = temp.toString();
        if (result.length() < 1)
        {
            return "";
        } else {
            // This removes the trailing "&" that was appended after the last pair.
            return result.substring(0, result.length() - 1);
        }
    }

    /**
     * Keys are sorted so that the signature does not depend on map order, and values are not
     * URL-encoded. For example, {b: "2", a: "xyz"} with reverseKey "a" hashes "a=zyx&b=2".
     */
    public static String doSign(Map<String, String> params,
            String reverseKey)
    {
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        StringBuilder data = new StringBuilder();

        for (String key : keys) {
            if (!TextUtils.isEmpty(key)) {
                String value = params.get(key);
                if (value != null) {
                    // The separator goes before every pair except the first, so no trailing "&" is
                    // produced.
                    if (data.length() > 0) {
                        data.append("&");
                    }

                    data.append(key);
                    data.append("=");
                    // Only the value whose key equals reverseKey is reversed, and every other
                    // value is used as it is.
                    data.append(key.equals(reverseKey) ? new StringBuffer(value).reverse() : value);
                }
            }
        }

        return MD5.getMD5(data.toString());
    }

    public static ArrayMap<String, String> getClientDataMap()
    {
        String packageName;
        int versionCode, network, imei_count;
        String versionName, screenResolution, imei, deviceId, simType, simNum;
        packageName = getPackageName(BEvent.getAppContext());
        versionCode = getVersionCode(BEvent.getAppContext());
        versionName = getVersionName(BEvent.getAppContext());
        screenResolution = getScreenResolution(BEvent.getAppContext());
        imei = getImei(BEvent.getAppContext());
        // An empty IMEI increments the persisted "imei_count_key" counter and sets "imei_key" to
        // false. A non-empty IMEI only sets the flag to true.
        if(TextUtils.isEmpty(imei))
        {
            imei_count = SPHelperTemp.getInstance().getInt("imei_count_key", 0);
            SPHelperTemp spHelperTemp = SPHelperTemp.getInstance();
            imei_count++;
            spHelperTemp.setInt("imei_count_key", imei_count);
            SPHelperTemp.getInstance().setBoolean("imei_key", false);

        } else
        {
            SPHelperTemp.getInstance().setBoolean("imei_key", true);
        }
        deviceId = getDeviceId(BEvent.getAppContext());
        simType = getSimType(BEvent.getAppContext());
        simNum = getSimSerialNumber(BEvent.getAppContext());
        network = DeviceInfor.getNetAndApnType(BEvent.getAppContext());

        ArrayMap<String, String> paramMap = new ArrayMap<>();
        paramMap.put("type", "clientData");
        paramMap.put("package_name", packageName);
        paramMap.put("app_version", Device.APP_UPDATE_VERSION);
        paramMap.put("device_id", deviceId);
        // The user name can be null here, and it is put into the map as it is.
        paramMap.put("user_id", Account.getInstance().getUserName());
        paramMap.put("rgt", "7");
        paramMap.put("channel_id", Device.CUSTOMER_ID);
        paramMap.put("channel_id2", "");
        paramMap.put("channel_inner", "");
        paramMap.put("os_version", Build.VERSION.RELEASE);
        paramMap.put("app_platform", "501657");
        paramMap.put("resolution", screenResolution);
        paramMap.put("network", network + "");
        paramMap.put("version_code", versionCode + "");
        paramMap.put("version_name", versionName);
        paramMap.put("device_manufacturer", Build.MANUFACTURER);
        paramMap.put("device_brand", Build.BRAND);
        paramMap.put("device_model", Build.MODEL);
        paramMap.put("imei", imei);
        paramMap.put("phone_apn", simType);
        // A null serial is replaced by "" so that "sim_num" always holds a string.
        if (simNum == null) {
            simNum = "";
        }

        paramMap.put("sim_num", simNum);
        paramMap.put("phone_num", "");
        paramMap.put("topic", CollectionUtil.CONFIG_TOPIC_CLIENTDATA);
        return paramMap;


    }

    public static JSONObject getDeviceParams()
    {
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("app_package", DeviceInfor.getApkPackageName());
            jsonObject.put("app_platform", "501657");
            jsonObject.put("channel_id", Device.CUSTOMER_ID);
            jsonObject.put("inner_version", Device.APP_UPDATE_VERSION);
            // The version code and version number here are fixed literals and are not read from
            // the package like getVersionCode and getVersionName.
            jsonObject.put("version_code", String.valueOf(10100));
            jsonObject.put("version_num", String.valueOf("1.1.0"));
            jsonObject.put("oper_sys_rom", DeviceInfor.getRomId());
            jsonObject.put("oper_sys_ver", DeviceInfor.mAndroidVersion);
            // With org.json, putting a null value removes the key, so a null IMEI or SIM serial
            // leaves that field out rather than storing null.
            jsonObject.put("imei", DeviceInfor.getOriginIMEI());
            jsonObject.put("device", getDeviceId(BEvent.getAppContext()));
            jsonObject.put("model", DeviceInfor.mBrand + " " + DeviceInfor.mModelNumber);
            jsonObject.put("os_type", "android");
            jsonObject.put("screen_size", getScreenResolution(BEvent.getAppContext()));
            jsonObject.put("sim_type", getSimType(BEvent.getAppContext()));
            jsonObject.put("sim_num", getSimSerialNumber(BEvent.getAppContext()));
        } catch (JSONException e) {
            // Fields put before the exception stay in the object, so a partly filled object is
            // returned.
            LOG.E("UserCenter", "generateJsonObjForPublicParams fail::" + e);
        }


        return jsonObject;
    }
}
