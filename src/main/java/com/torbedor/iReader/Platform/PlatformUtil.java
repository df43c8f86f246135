package com.torbedor.iReader.Platform;

/**
 * Small checks shared by the platform uploads.
 */
public class PlatformUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
