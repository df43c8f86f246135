/*
 * Defines the action strings used by in-app broadcasts and forwards every register, unregister and
 * send call to one static ActionObservable shared across the process. Receivers, filters and
 * intents are passed straight through, so any matching of actions to receivers happens inside that
 * observable. Senders and receivers must use the same constants for their broadcasts to meet.
 */
package com.torbedor.iReader.idea;

import android.content.Intent;
import android.content.IntentFilter;

public class ActionManager {

    /**
     * 客户端连接服务端的WIFI, 被服务器主动断开, 需要跳转到WIFI处理界面.
     */
    public static final String ACTION_WIFI_CLIENT_EXIT = "ACTION_WIFI_CLIENT_EXIT";

    /**
     * 服务端的Socket被断开, 文件发送失败, 跳转到WIFI处理界面
     */
    public static final String ACTION_WIFI_SERVER_EXIT = "ACTION_WIFI_SERVER_EXIT";
    public static final String ACTION_WIFI_RECEIVE_FILELIST = "ACTION_WIFI_RECEIVE_FILELIST";
    public static final String ACTION_WIFI_SENDING_DATACHANGED = "ACTION_WIFI_SENDING_DATACHANGED";
    public static final String ACTION_WIFI_RECEIVE_FILE = "ACTION_WIFI_RECEIVE_FILE";
    public static final String ACTION_WIFI_SENDING = "ACTION_WIFI_SENDING";
    public static final String ACTION_WIFI_SENDING_PROGRESS = "ACTION_WIFI_SENDING_PROGRESS";
    public static final String ACTION_WIFI_SENDING_STATUS = "ACTION_WIFI_SENDING_STATUS";
    public static final String ACTION_WIFI_SENDING_LAST_FAIL = "ACTION_WIFI_SENDING_LAST_FAIL"; // 上次传书时Server异常无法继续
    /**
     * 响应服务器的dump_epub_op, 显示圆形进度条进行中
     */
    public static final String ACTION_WIFI_SENDING_DUMPEPUB = "ACTION_WIFI_SENDING_DUMPEPUB";

    /**
     * 广播-JS推送数据到本地后等待用户处理
     */
    public static final String ACTION_SHOW_JS_PUSH_DIALOG = "ACTION_SHOW_JS_PUSH_DIALOG";

    /**
     * 广播-滑动窗口key是需关闭
     */
    public static final String ACTION_CLOSE = "ACTION_CLOSE";

    /**
     * From here most values are lowercase strings that do not always match the constant names, so
     * callers must use the constant rather than retype the name.
     */
    public static final String ACTION_PLUGIN_DOWNLOAD = "action_plugin_download";

    public static final String ACTION_CARTOON_CHECK = "action_cartoon_check";

    public static final String ACTION_PLUGIN_INFO = "action_plugin_info";

    public static final String ACTION_PLUGIN_INSTALL = "action_plugin_install";

    /**
     * The constant's name and its value are spelled differently, so only the constant reliably
     * produces this action string.
     */
    public static final String ACTION_BATCH_DOWNLOAD_ADD_BOOKSHELFT = "action_batch_download_add_bookshelf";

    public static final String ACTION_BATCH_DOWNLOAD_CHECK = "action_batch_download_check";

    public static final String ACTION_BATCH_DOWNLOAD_ASSET = "action_batch_download_query_asset";

    /**
     * 删除想法或评论的广播
     */
    public static final String ACTION_DEL_IDEA = "action_delete_idea";
    /**
     * 初始化广告
     */
    public static final String ACTION_INIT_AD = "ACTION_INIT_AD";

    /**
     * Created once when the class loads; every static method below delegates to it, so all callers
     * share one set of registrations.
     */
    private static ActionObservable sObservable = new ActionObservable();

    /**
     * 注册本地广播
     * Observable 缓存 ActionReceiver 异步广播
     */
    public static void registerBroadcastReceiver(ActionObservable.ActionReceiver receiver, IntentFilter actions) {
        sObservable.registerBroadcastReceiver(receiver, actions);
    }

    /**
     * 注销本地广播
     */
    public static void unregisterBroadcastReceiver(ActionObservable.ActionReceiver receiver) {
        sObservable.unregisterBroadcastReceiver(receiver);
    }

    /**
     * Acts on the shared observable, so it affects receivers registered from anywhere in the
     * process.
     */
    public static void unregisterAll() {
        sObservable.unregisterAll();
    }

    /**
     * 本地有序广播 return true表示被消化了 false表示没有被消化
     */
    public static boolean sendOrderedBroadcast(Intent intent) {
        return sObservable.sendOrderedBroadcast(intent);
    }

    /**
     * 本地无序广播
     */
    public static void sendBroadcast(Intent intent) {
        // Unlike sendOrderedBroadcast, this gives the caller no result showing whether any
        // receiver handled the intent.
        sObservable.sendBroadcast(intent);
    }

}
