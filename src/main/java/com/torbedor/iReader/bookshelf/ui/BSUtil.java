/*
 * Opens an installed barcode scanner app through its scan intent action, from an Activity or a
 * Fragment, and shows a toast when no app on the device handles that action.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.torbedor.iReader.app.APP;
import com.torbedor.read.iReader.plugin.R;

/**
 * 扫一扫: the scan is done by a barcode scanner app on the device; its result comes back to the
 * caller's onActivityResult with REQUEST_CODE_SCAN.
 */
public final class BSUtil {
    public static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";
    /**
     * Callers match requestCode against this in onActivityResult.
     */
    public static final int REQUEST_CODE_SCAN = 0x2001;

    private BSUtil() {
    }

    public static void onJumpScan(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivityForResult(new Intent(ACTION_SCAN), REQUEST_CODE_SCAN);
        } catch (ActivityNotFoundException e) {
            APP.showToast(R.string.bookshelf_no_scanner);
        }
    }

    public static void onJumpScan(Fragment fragment) {
        // A Fragment not attached to an Activity cannot start one, so it returns before trying.
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        try {
            // Starting from the Fragment sends the result to the Fragment's onActivityResult
            // rather than only to the Activity's.
            fragment.startActivityForResult(new Intent(ACTION_SCAN), REQUEST_CODE_SCAN);
        } catch (ActivityNotFoundException e) {
            APP.showToast(R.string.bookshelf_no_scanner);
        }
    }
}
