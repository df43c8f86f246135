package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.online.ui.ActivityWebNoTitle;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.read.iReader.plugin.R;

/**
 * 按url打开页面：插件页、客户端页面或网页（ActivityOnline）
 */
public class EntranceLauncher {

    public static boolean open(String url) {
        return open(APP.getCurrActivity(), url, false);
    }

    public static boolean open(String url, String title) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("title", title);
        }
        return open(APP.getCurrActivity(), url, bundle, false);
    }

    /**
     * @param newActivity 是否在新的Activity中打开
     */
    public static boolean open(Activity activity, String url, boolean newActivity) {
        return open(activity, url, null, newActivity);
    }

    private static boolean open(Activity activity, String url, Bundle bundle, boolean newActivity) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return false;
        }
        if (DyncEnterManager.startActivityOrFragmentForResult(activity, url, bundle, -1, newActivity)) {
            return true;
        }
        // 没有页面接收的url在网页中打开
        return openWebPage(activity, url);
    }

    public static boolean openUrl(String url, String title) {
        return open(url, title);
    }

    public static boolean openUrl(Activity activity, String url, boolean newActivity) {
        return open(activity, url, newActivity);
    }

    /**
     * 主页tab中打开
     */
    public static boolean openInTab(Activity activity, String url, String title) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(title)) {
            bundle.putString("title", title);
        }
        return open(activity, url, bundle, false);
    }

    public static boolean openWebPage(String url) {
        return openWebPage(APP.getCurrActivity(), url);
    }

    private static boolean openWebPage(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(activity, ActivityOnline.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
        Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.push_left_out);
        return true;
    }

    /**
     * 无标题栏的全屏网页
     */
    public static boolean openFullScreenWeb(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(activity, ActivityWebNoTitle.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
        return true;
    }

    /**
     * 打开书籍：本地文件存在则直接阅读（在position处，没有则在上次读到的地方），否则打开书籍详情
     */
    public static void launch(int bookId, String position, String filePath) {
        if (!TextUtils.isEmpty(filePath) && FILE.isExist(filePath)) {
            if (!TextUtils.isEmpty(position)) {
                OpenBook.openBook(bookId, position, filePath);
            } else {
                OpenBook.openBook(filePath, bookId, -1, false, false, false);
            }
        } else if (bookId > 0) {
            open("ireaderpro://native/bookstore/book_detail?bookId=" + bookId, "");
        }
    }
}
