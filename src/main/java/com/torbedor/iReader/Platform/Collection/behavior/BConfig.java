/*
 * Holds static behavior-logging settings (device identifier, log path, client version); init
 * assigns all three together, and until it runs each stays null.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

public class BConfig {

    protected static String mClientVersion;

    protected static String mDeviceUniqueProperty;

    protected static String mBehaviorLogPath;

    public static void init(String id, String path, String version) {
        mDeviceUniqueProperty = id;
        mBehaviorLogPath = path;
        mClientVersion = version;
    }

}
