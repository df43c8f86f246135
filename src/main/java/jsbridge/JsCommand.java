/*
 * Turns commands from the web page's JS bridge into app actions through static entry points
 * grouped by kind: account, payment, page navigation and book download. Most entry points pass
 * their JSON unchanged to one of the protocol objects held in JSProtocol's static fields. The page
 * commands instead open screens, the scanner or another app directly. No state is kept here, so
 * the entry points can be called in any order.
 */
package jsbridge;

import android.app.Activity;

import com.torbedor.iReader.Entrance.EntranceLauncher;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.ui.BSUtil;
import com.torbedor.iReader.protocol.JSProtocol;
import com.torbedor.iReader.tools.APK;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * JS do_command 的各组命令，交给 JSProtocol 的各协议对象执行
 */
public class JsCommand {

    /**
     * 百度地理围栏
     */
    public static void setGeofence(JSONObject data) {
        // The whole JSON object goes to the geofence handler without being checked or trimmed.
        JSProtocol.onBDGeofence(data);
    }

    /**
     * 账号相关
     */
    public static class AccountCommand {
        public static void setToken(JSONObject json) {
            JSProtocol.mJSAccountProtocol.setToken(json);
        }

        public static void authorize(Activity activity, JSONObject data) {
            JSProtocol.mJSAccountProtocol.authorize(activity, data);
        }

        public static void bindPhone(Activity activity, JSONObject data) {
            JSProtocol.mJSAccountProtocol.bindPhone(activity, data);
        }

        public static void clearSdkOauth(JSONObject data) {
            JSProtocol.mJSAccountProtocol.clearSdkOauth(data);
        }
    }

    /**
     * 订购、充值
     */
    public static class FeeCommand {
        public static void order(JSONObject json) {
            JSProtocol.mJSPayProtocol.order(json);
        }

        public static void recharge(JSONObject data) {
            JSProtocol.mJSPayProtocol.recharge(data);
        }

        /**
         * 读书会（有声专辑）订购
         */
        public static void readGroupOrder(JSONObject json) {
            // The catch keeps a failing voice-album order from reaching the bridge caller. The
            // failure is only logged, and the caller gets no result either way.
            try {
                JSProtocol.mJSPayProtocol.orderVoice(json);
            } catch (Exception e) {
                LOG.E("js", "readGroupOrder error");
            }
        }
    }

    /**
     * 页面跳转
     */
    public static class PageCommand {
        public static void openGameCenter(Activity activity, JSONObject json) {
            String url = getUrl(json);
            // An empty string from getUrl means "Data" or both URL keys were missing, so nothing
            // is opened. A null activity is skipped for the same reason.
            if (activity != null && url.length() > 0) {
                EntranceLauncher.openUrl(activity, url, false);
            }
        }

        /**
         * 全屏（无标题栏）网页
         */
        public static void openFullScreenWeb(Activity activity, JSONObject json) {
            String url = getUrl(json);
            if (activity != null && url.length() > 0) {
                EntranceLauncher.openFullScreenWeb(activity, url);
            }
        }

        public static void scanCode(JSONObject json) {
            // The JSON is not read. The scanner opens over whatever activity APP reports as
            // current, and nothing happens when there is none.
            Activity activity = APP.getCurrActivity();
            if (activity != null) {
                BSUtil.onJumpScan(activity);
            }
        }

        /**
         * 已安装则打开应用，否则用浏览器打开下载地址
         */
        public static void switchAppDownload(Activity activity, String packageName, String url) {
            // The installed check and the launch both use the application context from APP.
            if (APK.isInstalled(APP.getAppContext(), packageName)) {
                APK.openApk(APP.getAppContext(), packageName);
            } else if (url != null && url.length() > 0) {
                APP.openURLByBrowser(url);
            }
        }

        /**
         * Never returns null: a missing object or key gives "". "Url" is tried before "url", so
         * {"Data":{"url":"a"}} yields "a" and {"Data":{"Url":"b","url":"a"}} yields "b".
         */
        private static String getUrl(JSONObject json) {
            JSONObject data = json == null ? null : json.optJSONObject("Data");
            if (data == null) {
                return "";
            }
            String url = data.optString("Url", "");
            return url.length() > 0 ? url : data.optString("url", "");
        }
    }

    /**
     * 书籍下载、阅读
     */
    public static class PlayerHolder {
        public static void download(JSONObject json, boolean showToast) {
            // Only showToast varies between the download entry points here. The third argument is
            // always false.
            JSProtocol.mJSBookProtocol.download(json, showToast, false);
        }

        public static void onlineRead(JSONObject json) {
            // This is the same call readNow makes, a download with no toast.
            JSProtocol.mJSBookProtocol.download(json, false, false);
        }

        public static void readNow(JSONObject json) {
            JSProtocol.mJSBookProtocol.download(json, false, false);
        }

        /**
         * 批量（章节包）下载
         */
        public static void batchDownload(JSONObject data) {
            JSProtocol.mJSBookProtocol.batchDownload(data);
        }

        public static void batchSimilarDownload(JSONObject data) {
            // Similar-book batches take the same path as batchDownload.
            JSProtocol.mJSBookProtocol.batchDownload(data);
        }
    }
}
