package com.torbedor.report.collector.base;

import android.os.Environment;

import com.torbedor.iReader.app.Device;

/**
 * Checks of the device state that rate a failure.
 */
public class CommonCheckerUtils {

    /** Whether the device is on a network. */
    public static boolean ping() {
        return Device.getNetType() != -1;
    }

    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
