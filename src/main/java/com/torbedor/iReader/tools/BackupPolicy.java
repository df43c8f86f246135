package com.torbedor.iReader.tools;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Whether backup files may be written to and read from the sd card: a card must be mounted and
 * the app must hold the storage permission.
 */
public class BackupPolicy {

    public static boolean isAllowed() {
        if (!SDCARD.hasSdcard()) {
            return false;
        }
        Context context = AppContext.get();
        if (context == null) {
            return false;
        }
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
