/*
 * Classifies the device's current connection as one of the integer codes: offline, wifi, other, or
 * a carrier/APN-mode/generation combination. It can also map that code to a display string from a
 * resource array. checkNetworkType does the main work: it reads the active network from
 * ConnectivityManager, and for mobile links it first checks the preferred APN row's "user" column
 * for the ct prefixes, then falls back to matching the network's extra info. Generation comes from
 * two TelephonyManager checks: isFastMobileNetwork separates 2G from faster links, and is4GNetwork
 * separates LTE from the rest. The only shared state is constants; isNetworkAvailable uses the
 * app-wide context instead of a parameter.
 */
package com.torbedor.iReader.tools;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;

public class NetTypeUtil {
    public static final String TAG = NetTypeUtil.class.getSimpleName();

    /**
     * Codes 0 to 23 are the possible results of checkNetworkType; each carrier prefix has a WAP
     * and a NET code per generation.
     */
    public static final int TYPE_NET_WORK_DISABLED = 0; // 断网
    public static final int TYPE_NET_WORK_2G = 1; // 2G网络
    public static final int TYPE_NET_WORK_3G = 2; // 3G网络
    public static final int TYPE_NET_WORK_4G = 3; // 4G网络
    public static final int TYPE_WIFI = 4; // wifi
    public static final int TYPE_CT_WAP_4G = 5; // 4G电信wap
    public static final int TYPE_CT_NET_4G = 6; // 4G电信net
    public static final int TYPE_CT_WAP_3G = 7; // 3G电信wap
    public static final int TYPE_CT_NET_3G = 8; // 3G电信net
    public static final int TYPE_CT_WAP_2G = 9; // 2G电信wap
    public static final int TYPE_CT_NET_2G = 10; // 2G电信net
    public static final int TYPE_CM_WAP_4G = 11; // 4G移动wap
    public static final int TYPE_CM_NET_4G = 12; // 4G移动net
    public static final int TYPE_CM_WAP_3G = 13; // 3G移动wap
    public static final int TYPE_CM_NET_3G = 14; // 3G移动net
    public static final int TYPE_CM_WAP_2G = 15; // 2G移动wap
    public static final int TYPE_CM_NET_2G = 16; // 2G移动net
    public static final int TYPE_CU_WAP_4G = 17; // 4G联通wap
    public static final int TYPE_CU_NET_4G = 18; // 4G联通net
    public static final int TYPE_CU_WAP_3G = 19; // 3G联通wap
    public static final int TYPE_CU_NET_3G = 20; // 3G联通net
    public static final int TYPE_CU_WAP_2G = 21; // 2G联通wap
    public static final int TYPE_CU_NET_2G = 22; // 2G联通net
    /**
     * Returned for a null context, a missing ConnectivityManager, a transport that is neither wifi
     * nor mobile, null extra info, or an unrecognised APN mode.
     */
    public static final int TYPE_OTHER = 23;

    /**
     * wap连接上网方式
     */
    public static final String CMWAP = "cmwap"; //移动 wap
    /**
     * The two ct names are matched with startsWith against the preferred APN's user value; all
     * other names here are compared with equals against the lowercased extra info.
     */
    public static final String CTWAP = "ctwap"; //电信wap
    /**
     * Both this and UNIWAP lead to the same TYPE_CU_WAP_* codes.
     */
    public static final String WAP_3G = "3gwap";
    public static final String UNIWAP = "uniwap";

    /**
     * net连接上网方式
     */
    public static final String CMNET = "cmnet"; //移动 net
    public static final String CTNET = "ctnet"; //电信 net
    /**
     * Both this and UNINET lead to the same TYPE_CU_NET_* codes.
     */
    public static final String NET_3G = "3gnet";
    public static final String UNINET = "uninet";

    /**
     * Queried only in checkNetworkType, where only the "user" column of the first row is read.
     */
    public static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");

    /**
     * 获取当前网络连接类型
     */
    public static String getNetworkType(Context context) {
        // A null context gives null here, not an entry from the array.
        if (context == null) {
            return null;
        }

        // The array needs at least 20 entries in this order: wifi, cm net 2G/3G/4G, cm wap, ct
        // net, ct wap, cu net, cu wap, then a fallback at index 19. For example, TYPE_CT_WAP_3G
        // (7) returns strArray[11], and both TYPE_NET_WORK_DISABLED and TYPE_OTHER return
        // strArray[19].
        String[] strArray = APP.getResources().getStringArray(R.array.diagnose_net_type);
        int networkType = NetTypeUtil.checkNetworkType(context);
        switch (networkType) {
            case TYPE_WIFI:
                return strArray[0];
            case TYPE_CM_NET_2G:
                return strArray[1];
            case TYPE_CM_NET_3G:
                return strArray[2];
            case TYPE_CM_NET_4G:
                return strArray[3];
            case TYPE_CM_WAP_2G:
                return strArray[4];
            case TYPE_CM_WAP_3G:
                return strArray[5];
            case TYPE_CM_WAP_4G:
                return strArray[6];
            case TYPE_CT_NET_2G:
                return strArray[7];
            case TYPE_CT_NET_3G:
                return strArray[8];
            case TYPE_CT_NET_4G:
                return strArray[9];
            case TYPE_CT_WAP_2G:
                return strArray[10];
            case TYPE_CT_WAP_3G:
                return strArray[11];
            case TYPE_CT_WAP_4G:
                return strArray[12];
            case TYPE_CU_NET_2G:
                return strArray[13];
            case TYPE_CU_NET_3G:
                return strArray[14];
            case TYPE_CU_NET_4G:
                return strArray[15];
            case TYPE_CU_WAP_2G:
                return strArray[16];
            case TYPE_CU_WAP_3G:
                return strArray[17];
            case TYPE_CU_WAP_4G:
                return strArray[18];
            default:
                return strArray[19];
        }
    }

    /**
     * 获取当前网络连接类型：电信先按preferapn的user判断，其余按getExtraInfo()判断
     */
    public static int checkNetworkType(Context context) {
        if (context == null) {
            return TYPE_OTHER;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return TYPE_OTHER;
        }

        NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one that is not available, counts as disconnected (0), which is
        // kept separate from TYPE_OTHER.
        if (networkinfo == null || !networkinfo.isAvailable()) {
            return TYPE_NET_WORK_DISABLED;
        }

        int netType = networkinfo.getType();
        if (netType == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }

        // Transports other than wifi and mobile are not classified further.
        if (netType != ConnectivityManager.TYPE_MOBILE) {
            return TYPE_OTHER;
        }

        // Read once and reused by every branch below. is4GNetwork is consulted only when this is
        // true, so LTE gives 4G, other fast types give 3G, and slow or unknown types give 2G.
        boolean is4g = isFastMobileNetwork(context);
        Cursor c = null;
        try {
            // Any exception from the query or from reading the column is swallowed by the catch
            // below, and the method then goes on to the extra-info checks.
            c = context.getContentResolver().query(PREFERRED_APN_URI, null, null, null, null);
            if (c != null) {
                // The result of moveToFirst is not checked; if the read then fails, control lands
                // in the catch block and the extra-info path runs.
                c.moveToFirst();
                String apn = c.getString(c.getColumnIndex("user"));
                if (!TextUtils.isEmpty(apn)) {
                    // This is a prefix match, so any user value starting with "ctwap" counts. A
                    // non-empty user that matches neither prefix also falls through to the
                    // extra-info checks.
                    if (apn.startsWith(CTWAP)) {
                        if (is4g) {
                            if (is4GNetwork(context)) {
                                return TYPE_CT_WAP_4G;
                            }
                            return TYPE_CT_WAP_3G;
                        }
                        return TYPE_CT_WAP_2G;
                    } else if (apn.startsWith(CTNET)) {
                        if (is4g) {
                            if (is4GNetwork(context)) {
                                return TYPE_CT_NET_4G;
                            }
                            return TYPE_CT_NET_3G;
                        }
                        return TYPE_CT_NET_2G;
                    }
                }
            }
        } catch (Exception localException) {
            // 查询失败时改用getExtraInfo()判断
        } finally {
            // The cursor is closed even when one of the returns inside the try has already fired.
            if (c != null) {
                c.close();
            }
        }

        String netMode = networkinfo.getExtraInfo();
        if (netMode == null) {
            return TYPE_OTHER;
        }
        // Lowercasing lets "CMNET" match CMNET; unlike the APN check above, these are exact
        // matches.
        netMode = netMode.toLowerCase();

        if (netMode.equals(CMWAP)) {
            if (is4g) {
                if (is4GNetwork(context)) {
                    return TYPE_CM_WAP_4G;
                }
                return TYPE_CM_WAP_3G;
            }
            return TYPE_CM_WAP_2G;
        } else if (netMode.equals(CMNET)) {
            if (is4g) {
                if (is4GNetwork(context)) {
                    return TYPE_CM_NET_4G;
                }
                return TYPE_CM_NET_3G;
            }
            return TYPE_CM_NET_2G;
        } else if (netMode.equals(NET_3G) || netMode.equals(UNINET)) {
            if (is4g) {
                if (is4GNetwork(context)) {
                    return TYPE_CU_NET_4G;
                }
                return TYPE_CU_NET_3G;
            }
            return TYPE_CU_NET_2G;
        } else if (netMode.equals(WAP_3G) || netMode.equals(UNIWAP)) {
            if (is4g) {
                if (is4GNetwork(context)) {
                    return TYPE_CU_WAP_4G;
                }
                return TYPE_CU_WAP_3G;
            }
            return TYPE_CU_WAP_2G;
        }
        // A mobile link whose extra info matches none of the known names ends up here.
        return TYPE_OTHER;
    }

    /**
     * 判断移动网络是否是3G及以上的高速网络
     */
    public static boolean isFastMobileNetwork(Context context) {
        // A null context or missing TelephonyManager yields false, which checkNetworkType turns
        // into the 2G variant of a matched carrier code.
        if (context != null) {
            boolean b = false;
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // True for the EVDO, HSPA family, UMTS, EHRPD, LTE and TD_SCDMA cases. False for
                // 1xRTT, CDMA, EDGE, GPRS, IDEN and UNKNOWN, and for any type not listed, via the
                // default.
                switch (telephonyManager.getNetworkType()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT: // ~ 50-100 kbps
                        b = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_CDMA: // ~ 14-64 kbps
                        b = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE: // ~ 50-100 kbps
                        b = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_0: // ~ 400-1000 kbps
                        b = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_A: // ~ 600-1400
                        // kbps
                        b = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS: // ~ 100 kbps
                        b = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA: // ~ 2-14 Mbps
                        b = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPA: // ~ 700-1700 kbps
                        b = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSUPA: // ~ 1-23 Mbps
                        b = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS: // ~ 400-7000 kbps
                        b = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EHRPD: // ~ 1-2 Mbps
                        b = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EVDO_B: // ~ 5 Mbps
                        b = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSPAP: // ~ 10-20 Mbps
                        b = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN: // ~25 kbps
                        b = false;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE: // ~ 10+ Mbps
                        b = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        b = true;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        b = false;
                        break;
                    default:
                        b = false;
                }
            }
            return b;
        }
        return false;
    }

    /**
     * 判断移动网络是否是4G网络
     */
    public static boolean is4GNetwork(Context context) {
        if (context != null) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                // Only LTE counts here; every other fast type that isFastMobileNetwork accepts is
                // reported as 3G by the caller.
                if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 是否是Wifi网络
     */
    public static boolean isWifiNetWork(Context context) {
        // A wifi link returns before the APN query, but on a mobile link the full classification,
        // including the content query, still runs before this yields false.
        return checkNetworkType(context) == TYPE_WIFI;
    }

    /**
     * 网路是否可用
     */
    public static boolean isNetworkAvailable() {
        // Uses the application context from APP, so it can be called without a Context argument.
        ConnectivityManager mConnMan = (ConnectivityManager) APP.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnMan != null) {
            NetworkInfo[] allNetworkInfo = mConnMan.getAllNetworkInfo();
            if (allNetworkInfo != null && allNetworkInfo.length > 0) {
                for (int i = 0; i < allNetworkInfo.length; i++) {
                    // Returns true as soon as any network reports CONNECTED, not only the active
                    // one; checkNetworkType instead looks at the active network's isAvailable. A
                    // null or empty array gives false.
                    if (allNetworkInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }

        return false;
    }
}
