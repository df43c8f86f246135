package com.torbedor.iReader.globalDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.torbedor.iReader.app.APP;
import com.vellelor.iReaderFree.R;

/**
 * The app-wide dialog: at most one shows at a time. An SSL failure raises sslErrorShown; the
 * dialog then shows on the screen in front, or, with none, when the app comes back to the front.
 */
public class GlobalDialogState {

    public static volatile boolean isShowing;
    public static volatile boolean sslErrorShown;

    /** activity: where to show it; null means the screen in front. */
    public static void showDialog(final Activity activity) {
        APP.getCurrHandler().post(new Runnable() {
            @Override
            public void run() {
                show(activity != null ? activity : APP.getCurrActivity());
            }
        });
    }

    private static void show(Activity activity) {
        if (isShowing || !sslErrorShown || activity == null || activity.isFinishing()) {
            return;
        }
        sslErrorShown = false;
        isShowing = true;
        new AlertDialog.Builder(activity)
                .setTitle(R.string.global_dialog_ssl_title)
                .setMessage(R.string.global_dialog_ssl_msg)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isShowing = false;
                    }
                })
                .show();
    }
}
