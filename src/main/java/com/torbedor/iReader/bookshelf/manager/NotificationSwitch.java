package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

/**
 * 系统通知开关: whether the system lets the app post notifications, and the way to its settings.
 */
public final class NotificationSwitch {

    private NotificationSwitch() {
    }

    public static boolean isEnabled(Context context) {
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static boolean isEnable(Context context) {
        return isEnabled(context);
    }

    /** Opens the system page of the app's notification settings. */
    public static void openSettings(Context context) {
        if (context == null) {
            return;
        }
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the user to switch notifications on; confirming opens the settings. With
     * onlyIfDisabled, nothing is shown while they are on.
     */
    public static void showDialog(final Activity activity, String msg, boolean onlyIfDisabled) {
        if (activity == null || (onlyIfDisabled && isEnabled(activity))) {
            return;
        }
        APP.showDialog(msg, new IDefaultFooterListener() {
            @Override
            public void onEvent(int what, Object obj) {
                if (what == 11) {
                    openSettings(activity);
                }
            }
        }, null);
    }
}
