package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.ui.ActivityOnline;

/**
 * 插件页面入口：插件、下载和字体都在书城的插件页中管理
 */
public class Plugin {

    public static void startPlugin(Activity activity, Bundle bundle) {
        start(activity, URL.URL_CLIENT_PLUGIN, bundle);
    }

    public static void startDownload(Activity activity, Bundle bundle) {
        start(activity, URL.URL_CLIENT_PLUGIN, bundle);
    }

    /**
     * @param type 插件类型，字体为18
     */
    public static void startFont(Activity activity, Bundle bundle, int type) {
        start(activity, URL.URL_CLIENT_PLUGIN + "?type=" + type, bundle);
    }

    private static void start(Activity activity, String url, Bundle bundle) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, ActivityOnline.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("url", URL.appendURLParam(url));
        activity.startActivity(intent);
    }
}
