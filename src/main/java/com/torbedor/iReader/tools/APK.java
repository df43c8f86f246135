package com.torbedor.iReader.tools;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * Installed packages and apk files: version checks, installing a downloaded apk, opening an app.
 */
public class APK {

    private static PackageInfo packageInfo(Context context, String packageName) {
        if (context == null || packageName == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static int getAppVersionCode(Context context, String packageName) {
        PackageInfo info = packageInfo(context, packageName);
        return info == null ? 0 : info.versionCode;
    }

    /** This app's version name, "" if unknown. */
    public static String getApkVersionName(Context context) {
        PackageInfo info = packageInfo(context, context.getPackageName());
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static boolean isInstalled(Context context, String packageName) {
        return packageInfo(context, packageName) != null;
    }

    /** Whether the package is installed at versionCode or later. */
    public static boolean isInstalled(Context context, String packageName, int versionCode) {
        PackageInfo info = packageInfo(context, packageName);
        return info != null && info.versionCode >= versionCode;
    }

    public static boolean isInstalledVersion(Context context, String packageName, int versionCode) {
        return isInstalled(context, packageName, versionCode);
    }

    public static boolean isVersionInstalled(Context context, String packageName, int versionCode) {
        return isInstalled(context, packageName, versionCode);
    }

    /** Whether the package is installed at a version older than versionCode. */
    public static boolean isApkUpdate(Context context, String packageName, int versionCode) {
        PackageInfo info = packageInfo(context, packageName);
        return info != null && info.versionCode < versionCode;
    }

    /** Hands the apk file to the system installer; whether it could be started. */
    public static boolean install(Context context, String apkPath) {
        if (context == null || apkPath == null || !new File(apkPath).isFile()) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    /** Starts the installed app; whether it has a launcher activity. */
    public static boolean openApk(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            LOG.e(e);
            return false;
        }
    }

    /** The directory of this app's installed data, which goes away when the app is uninstalled. */
    public static String getInstallerPath(Context context) {
        return context.getApplicationInfo().dataDir;
    }
}
