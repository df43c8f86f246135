package com.torbedor.iReader.tools;

/**
 * Device quirks the screens must work around. sSkipTintBar is set on devices whose status bar
 * must not be tinted.
 */
public class DeviceCompat {

    public static boolean sSkipTintBar = false;
}
