package com.torbedor.iReader.tools;

import java.lang.reflect.Method;

/**
 * The device's DNS server, for download and upload logs.
 */
public class IPUtils {

    /** The address of the first DNS server the system names (net.dns1), "" if none. */
    public static String getRadomDNSServer() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            for (String key : new String[]{"net.dns1", "net.dns2"}) {
                Object value = get.invoke(null, key);
                if (value != null && value.toString().length() > 0) {
                    return value.toString();
                }
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
        return "";
    }
}
