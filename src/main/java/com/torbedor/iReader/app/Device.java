package com.torbedor.iReader.app;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Front over DeviceInfor for the facts that requests carry: the channel (p2), the inner version
 * (p3), the channel extras appended to every URL and the current network type. DgConfig and the
 * launch intent may overwrite the channel and version before Device.init builds the URL.
 */
public class Device {

    /**
     * Customer (distribution channel) id, sent as p2.
     */
    public static String CUSTOMER_ID = "0";

    /**
     * Channel id of the login and account requests.
     */
    public static String CHANNEL_ID = CUSTOMER_ID;

    /**
     * Inner version of this build, sent as p3 and stored as "iReader_version" once the guide has
     * been shown.
     */
    public static String APP_UPDATE_VERSION = "6800";

    /**
     * Extra channel parameters appended to the common URL parameters, in insertion order.
     */
    public static Map<String, String> sChannelMap = new LinkedHashMap<String, String>();

    private Device() {
    }

    public static void init() {
        DeviceInfor.init(APP.getAppContext());
    }

    /**
     * One of DeviceInfor's NET_* values; -1 when there is no network.
     */
    public static int getNetType() {
        return DeviceInfor.getNetType(APP.getAppContext());
    }

    public static int getNetworkType() {
        return getNetType();
    }

    public static int getDeviceState() {
        return getNetType();
    }

    /**
     * The inner version sent as p3.
     */
    public static String getP3() {
        return APP_UPDATE_VERSION;
    }

    /**
     * The common query string (p2, p3, device and network facts and the channel extras).
     */
    public static String getUrlParams() {
        return DeviceInfor.getURL(APP.getAppContext());
    }

    public static String getParams() {
        return getUrlParams();
    }

    public static String getModel() {
        return DeviceInfor.mModelNumber;
    }

    public static String getBrand() {
        return DeviceInfor.mBrand;
    }
}
