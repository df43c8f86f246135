/*
 * Declares the host services a plugin reaches through the IPlatform held in its PluginPackage.
 * These cover app and host version queries, toasts, web pages, login and capture screens, local
 * book search and covers, event logging, book downloads and package installation. Apart from the
 * PLATFORM_VERSION constant it holds no state, so all behaviour comes from the implementing host.
 */
package com.torbedor.iReader.Plug;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.torbedor.iReader.Plug.Search.ClearInvalidBookListener;
import com.torbedor.iReader.Plug.Search.LocalSearchBookInfo;
import com.torbedor.iReader.fileDownload.IBookDownloadStatusCallback;

import java.util.HashMap;

public interface IPlatform {
    int PLATFORM_VERSION = 206; 

    //获取APP对外版本号
    int getAppVersion();

    //获取当前宿主版本
    String getHostVersion();

    Context getAPPContext();

    //显示一个Toast
    void showToast(String msg);

    /**
     * Takes the Activity that starts the screen; a Fragment overload is declared further down.
     */
    void startCaptureActivity(Activity activity);

    //显示WebView
    void openWebView2Url(String URL, int orientErection, String title);

    /**
     * Takes the same arguments as openWebView2Url.
     */
    void openWebView2UrlInNewWeb(String URL, int orientErection, String title);

    //获取当前程序屏幕宽度
    int getDisplayWidth();

    //获取当前程序屏幕高度
    int getDisplayHeight();

    //全局发送消息
    void sendMessage(int action, String msg);

    //当前用户是否登陆
    boolean isLoginSuccess();

    /**
     * Fragment overload of startCaptureActivity.
     */
    void startCaptureActivity(Fragment fragment);

    //启动登陆
    void login(Fragment fragment, int requestCode);

    //根据URL添加公用参数
    String appendURLParam(String url);

    //获取书籍信息
    LocalSearchBookInfo[] searchLocalBook(String keyWord);

    //获取一本书
    LocalSearchBookInfo getLocalBook(int fileType, String path);

    /**
     * Takes the LocalSearchBookInfo type that searchLocalBook and getLocalBook return.
     */
    Drawable getLocalBookCover(LocalSearchBookInfo book);

    void openLocalBook(LocalSearchBookInfo book, ClearInvalidBookListener l);

    boolean isDebug();

    // 获取插件路径
    String getPlugDir();

    // 根据插件名字获取插件路径
    String getPlugDir(String plugId);

    // 获取插件Library路径
    String getPlugLibsDir(String pkg);

    // 获取封面
    Drawable getCoverDrawable(Context context, int fileType, String name,
                              String author, String path);

    // 获取封面
    Drawable getCoverDrawable(Context context, int fileType, String name,
                              String author, String path, Drawable defaultCover,
                              View iconView);

    //记录事件
    void event(String name);

    /**
     * The event overloads add, in turn, an action string, an int duration, a string map, and a map
     * with an isRecordElse flag.
     */
    void event(String name, String action);

    void event(String name, int duration);

    void event(String name, HashMap<String, String> map);

    void event(String name, HashMap<String, String> map, boolean isRecordElse);

    //下载ebk3
    void downloadEbk3(int type, String bookpath, int style, String pos,
                      boolean descrypt, HashMap<String, Object> ebkBuildParams);

    //设置图书下载状态的回调
    void setBookDownloadStatusChangedListener(IBookDownloadStatusCallback callback);

    //根据包名判断应用是否已安装
    boolean isPackageInstalled(String packageName);

    //安装成功返回true 否则false
    boolean installPackage(String filePath);


    void invokeJavascriptActionDoCommend(String command);

    /**
     * Returns a String for a fuzzy key; its format is set by the implementation.
     */
    String getLocalBookSortInfosByFuzzyKey(String key);
}
