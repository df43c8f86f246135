/*
 * Opens an in-book ad link of the iReaderApp scheme: launches the named app when installed, else
 * opens its url parameter in a viewer; returns whether an activity was started.
 */
package route;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

/**
 * 书内广告的应用链接 iReaderApp://<包名>[?url=<下载地址>]: 已安装该应用时启动它，
 * 否则有下载地址时交给浏览器打开。
 */
public class UrlRouter {

    public static final String SCHEME_APP = "iReaderApp://";

    private UrlRouter() {
    }

    public static boolean open(Activity activity, String url) {
        if (activity == null || url == null || !url.startsWith(SCHEME_APP)) {
            return false;
        }
        String rest = url.substring(SCHEME_APP.length());
        int query = rest.indexOf('?');
        String packageName = query >= 0 ? rest.substring(0, query) : rest;
        if (packageName.endsWith("/")) {
            packageName = packageName.substring(0, packageName.length() - 1);
        }
        PackageManager pm = activity.getPackageManager();
        Intent launch = TextUtils.isEmpty(packageName) ? null : pm.getLaunchIntentForPackage(packageName);
        if (launch != null) {
            activity.startActivity(launch);
            return true;
        }
        // The query is put after a fixed prefix to form a full URI, so Uri can decode the url
        // parameter.
        String downloadUrl = query >= 0 ? Uri.parse("app://x/?" + rest.substring(query + 1)).getQueryParameter("url") : null;
        if (TextUtils.isEmpty(downloadUrl)) {
            return false;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
        return true;
    }
}
