/*
 * Serves as the bridge object that WebView pages call through @JavascriptInterface, so page
 * scripts can reach history, key-value storage, the clipboard, URL signing, statistics, account
 * data and notification settings. Most page-driven navigation goes through do_command, which
 * parses a JSON string with an "Action" name and, for most actions, a "Data" object, then hands
 * off to JsCommand, ZyEditorHelper, CityWindowManager, PluginRely or a private helper here. Bridge
 * calls arrive on a WebView background thread, so work that touches activities or fragments is
 * often posted to an application handler as a runnable that receives this instance. Per-instance
 * state is the page that registered the bridge, the page that receives download status, and the
 * most recent downloadSource command.
 */
package com.torbedor.iReader.online;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.util.SparseArray;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.DB.WebDataStore;
import com.torbedor.iReader.Entrance.EntranceLauncher;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Share.ShareHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.ThirdPartyLoginPresenter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.UserPrefs;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.core.softUpdate.SoftUpdate;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.IdeaUploader;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.protocol.JSProtocol;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.thirdAuthor.SignToPay;
import com.torbedor.iReader.thirdAuthor.ThirdAuthorConfig;
import com.torbedor.iReader.tools.ApkInstaller;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.RsaUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.ActivityNotFullScreen;
import com.torbedor.iReader.ui.activity.NetworkDiagnoseActivity;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;
import com.torbedor.iReader.ui.view.bookCityWindow.CityWindowManager;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.uploadicon.UploadIconUtil;
import com.torbedor.read.iReader.plugin.R;

import java.io.Serializable;
import java.util.List;

import com.torbedor.iReader.core.ebk3.EBK3DownloadManager;
import jsbridge.ChannelConfig;
import jsbridge.JsCommand;
import com.torbedor.iReader.thirdplatform.push.ShortcutBadger;
import com.torbedor.iReader.idea.db.PercentIdeaDAO;
import com.torbedor.iReader.bookshelf.manager.NotificationSwitch;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import bookshelf.OrderLogger;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Each instance keeps its own page references and pending download command; Serializable lets an
 * instance be stored where a Serializable value is needed, such as an Intent extra.
 */
public class JavascriptAction implements Serializable {
    /**
     * 注册本对象的网页，由网页外调用（如插件、外链）时为null
     */
    public WebView webView;

    /**
     * 接收下载状态的网页
     */
    AbsDownloadWebView downloadWebView;

    /**
     * 网页最近一次的下载命令（downloadSource），由 DownloadApkRunnable 执行
     */
    JSONObject downloadCommand;

    boolean isLoading;
    boolean isRefreshing;

    private int pendingRequestCode;

    /**
     * do_command compares this action name case-sensitively, unlike the early actions in its first
     * chain, which ignore case.
     */
    public static final String ACTION_DELETE_IDEA = "deleteIdea";
    /**
     * "Data" is also the general payload key read by goOnline and by many do_command branches, not
     * only by idea deletion.
     */
    public static final String JSON_IDEA_DATA = "Data";
    /**
     * These three keys are read from the deleteIdea payload and reused unchanged as Bundle keys in
     * the broadcast, so a receiver can read them with the same constants.
     */
    public static final String JSON_IDEA_BOOKID = "bookid";
    public static final String JSON_IDEA_TYPE = "type";
    public static final String JSON_IDEA_UNIQUE = "uniquechek";

    /**
     * Callback contract for a host that wants page results, expand/collapse toggles, finish
     * signals, labels, colours, loaded items, named events and timeout notices; no method in this
     * class calls it.
     */
    public interface JsCallback {
        void onResult(String result, int requestCode);

        void onToggle(boolean expand);

        void onFinish();

        @VersionCode(10300)
        void setLabels(SparseArray<String> labels);

        @VersionCode(10300)
        void setColors(@ColorInt int foreground,
                       @ColorInt int background);

        @VersionCode(10600)
        void onItemsLoaded(List<JsActionState> items);

        @VersionCode(10700)
        void onEvent(String eventId, String params);

        /**
         * 网页通知客户端请求超时
         */
        void setIsTimeOut(boolean isTimeOut);
    }

    /**
     * Plain holder for one page-described item, delivered as a list through
     * JsCallback.onItemsLoaded.
     */
    @VersionCode(10600)
    public static class JsActionState {
        /**
         * Possible values of an item's type, online or local; the type field itself is not
         * declared here, so code and source carry the rest.
         */
        public static final int TYPE_ONLINE = 0;
        public static final int TYPE_LOCAL = 1;
        public String source;
        public String url;
        public String title;
        public int count;
        public int code;
    }

    /**
     * Leaves webView null, matching the case where the bridge is used outside a registered page.
     */
    public JavascriptAction() {
    }

    public JavascriptAction(WebView webView) {
        this.webView = webView;
    }

    /**
     * Supplying downloadWebView here is the only way the "Client" action gets a non-null page to
     * report to.
     */
    public JavascriptAction(WebView webView, AbsDownloadWebView downloadWebView) {
        this.webView = webView;
        this.downloadWebView = downloadWebView;
    }

    @JavascriptInterface
    public void addHistory(String title, int readtype) {
        // Only the title reaches HistoryManager's singleton, so every bridge instance writes to
        // the same history.
        HistoryManager.getInstance().saveHistory(title);
    }

    @JavascriptInterface
    public String getHistoryList(int page, int pageSize) {
        // Arguments go to getHistoryPage as (pageSize, page), the reverse of this method's
        // parameter order.
        return HistoryManager.getInstance().getHistoryPage(pageSize, page);
    }

    @JavascriptInterface
    public void deleteHistory(int id) {
        HistoryManager.getInstance().removeHistory(id);
    }

    @JavascriptInterface
    public void deleteAllHistory() {
        HistoryManager.getInstance().clearHistory();
    }

    @JavascriptInterface
    public void msgCenterOpened() {
        // The stored count is zeroed before the badge is told to refresh, so the refresh sees zero
        // rather than the old count.
        ShortcutBadger.getInstance().saveMsgNum(0);
        ShortcutBadger.getInstance().notifyShowMsgPoint();
    }

    @JavascriptInterface
    public void do_alert(String msg) {
        APP.showToast(msg);
    }

    // 关闭购买流程Activity
    @JavascriptInterface
    public void closeOrder(String orderData, boolean jsShowCartoon) {
        // The fee screen is closed only when it is on top; when the top activity is an
        // ActivityNotFullScreen a different message is sent, and for any other activity the call
        // does nothing.
        if (APP.getCurrActivity() != null
                && ((APP.getCurrActivity() instanceof ActivityFee)
                || (APP.getCurrActivity() instanceof ActivityReFee))) {
            APP.sendEmptyMessage(603);
            // A blank orderData skips the follow-up page; do_command's "closeOrder" action always
            // passes "" and so only closes.
            if (!StringUtil.isBlank(orderData)) {
                EntranceLauncher.open(APP.getCurrActivity(), orderData, false);
            }

        } else if (APP.getCurrActivity() != null
                && APP.getCurrActivity() instanceof ActivityNotFullScreen) {
            APP.sendEmptyMessage(920009);
        }
    }

    // 关闭当前的Activity
    @JavascriptInterface
    public void closeCurrActivity(String methodName, String parameters) {

        // The caller's activity receives result code 4100 with the callback method and its extra,
        // which its onActivityResult can read; the Pay action below also starts ActivityReFee with
        // request code 4100.
        String name = methodName;
        String param = parameters;
        Activity activity = APP.getCurrActivity();
        if (activity != null) {
            Intent intent = new Intent();
            intent.putExtra("CallBackMethod", name);
            intent.putExtra("CallBackExtra", param);
            activity.setResult(4100, intent);
            activity.finish();
        }
    }

    @JavascriptInterface
    public void openAdPage(String url) {
    }

    @JavascriptInterface
    public void clearMsg(String msg) {
    }

    @JavascriptInterface
    public void do_clear_history() {

    }

    @JavascriptInterface
    public void do_clear_cache() {

    }

    @JavascriptInterface
    public void init() {
        // The device parameters are embedded as a single-quoted argument in a javascript: URL and
        // sent as message 100 for whichever handler loads it into a page.
        String param = Device.getParams();
        APP.sendMessage(100, "javascript:getParam('" + param + "')");
    }

    @JavascriptInterface
    public String platform() {
        // Each app id is put as soon as it is read, and exceptions are swallowed, so if the weibo
        // lookup throws the page still gets an object holding only WxAppId.
        JSONObject clientJo = new JSONObject();
        try {
            String wxid = ThirdAuthorConfig.getAppId(APP.getAppContext(), "weixin");
            clientJo.put("WxAppId", wxid);
            String wbid = ThirdAuthorConfig.getAppId(APP.getAppContext(), "weibo");
            clientJo.put("SinaAppId", wbid);
        } catch (Exception e) {
        }

        return clientJo.toString();
    }

    @JavascriptInterface
    public String getParam2() {
        return Device.getParams();
    }

    @JavascriptInterface
    public String getUserInfor() {
        return Account.getInstance().getSessionQuery();
    }

    @JavascriptInterface
    public void setMMAppKey(String key) {
        // Null or empty keys are ignored so a stored key is not wiped by accident; clearMMAppKey
        // below is the explicit way to blank it.
        if (StringUtil.isEmpty(key)) {
            return;
        }
        SPHelper.getInstance().setString("FEE_MM_APPK_KEY", key);
    }

    @JavascriptInterface
    public void clearMMAppKey() {
        SPHelper.getInstance().setString("FEE_MM_APPK_KEY", "");
    }

    @JavascriptInterface
    public void ClearData() {
        WebDataStore.getInstance().clear();
    }

    @JavascriptInterface
    public String getClipboardText() {
        // A null clipboard is reported as "", so the page never sees a null string.
        CharSequence text = Util.getClipTxt();
        if (text == null)
            return "";
        return String.valueOf(text);
    }

    @JavascriptInterface
    public void setClipboardText(String txt) {
        Util.setClipTxt(txt);
    }

    @JavascriptInterface
    public boolean SetData(String key, String data) {
        // The boolean from WebDataStore.put is returned as-is so the page can tell whether the
        // write succeeded.
        return WebDataStore.getInstance().put(key, data);
    }

    @JavascriptInterface
    public void modal_dialog(String json) {
        // Every open request is dispatched as type 1; modal_dialog_close uses type 2 for the
        // matching close.
        CityWindowManager.getInstance().dispatch(1, json);
    }

    @JavascriptInterface
    public void modal_dialog_close(String json) {
        // Empty input is ignored; JSON without a "type" key closes through the generic dispatch,
        // while a type matching bksfWindow or bkrdMagazineWindow, ignoring case, closes that
        // window, and any other type is ignored.
        if (TextUtils.isEmpty(json))
            return;
        JSONObject jo;
        try {
            jo = new JSONObject(json);
            if (!jo.has("type")) {
                CityWindowManager.getInstance().dispatch(2, json);
            } else {
                String type = jo.optString("type", "");
                if ("bksfWindow".equalsIgnoreCase(type)) {
                    CityWindowManager.getInstance().closeBookshelfWindow(json);
                } else if ("bkrdMagazineWindow".equalsIgnoreCase(type)) {
                    CityWindowManager.getInstance().closeMagazineWindow(json);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public String GetData(String key) {
        // Missing keys come back as "" rather than null.
        return WebDataStore.getInstance().get(key, "");
    }

    @JavascriptInterface
    public void uploadTaskList(String type) {
    }


    @JavascriptInterface
    public void switchUser(String type) {
    }


    // 用默认浏览器打开
    @JavascriptInterface
    public void openURL(String page) {
        APP.openURLByBrowser(page);
    }

    @JavascriptInterface
    public void openUpdateReminder(String obj, int arg1) {
        // The text and a numeric argument are packed into message 173 so the handler that owns the
        // reminder UI receives both together.
        Message message = new Message();
        message.what = 173;
        message.obj = obj;
        message.arg1 = arg1;
        APP.sendMessage(message);
    }

    @JavascriptInterface
    public void cancelAutoOrder(int bookId) {
        // The false flag is passed through to FeeManager unchanged; cancelAllAutoOrder takes no
        // flag.
        FeeManager.cancelAutoOrder(bookId, false);
    }

    @JavascriptInterface
    public void cancelAllAutoOrder() {
        FeeManager.cancelAllAutoOrder();
    }

    @JavascriptInterface
    public String getAutoOrderBooksList(int page, int pageSize) {
        return FeeManager.getAutoOrderBooks(page, pageSize);
    }

    @JavascriptInterface
    public void goOnline(String json) {
        boolean isJsNeedGoBack;
        try {
            JSONObject jsons = new JSONObject(json);
            // WindowType defaults to 0, which matches no case, so a payload without it does
            // nothing.
            int windowType = jsons.optInt("WindowType", 0);
            isJsNeedGoBack = jsons.optBoolean("GoBack", true);
            JSONObject objcet = jsons.optJSONObject(JSON_IDEA_DATA);

            String action = "";
            int actionIndex = 0;
            // Without a Data object the action stays "", which makes cases 1, 2, 3 and 5 return
            // early; case 4 needs no action.
            if (objcet != null) {
                action = objcet.optString("ActionURL", "");
            }

            switch (windowType) {
                // Type 1 only checks that an action URL is present and opens nothing.
                case 1:
                    if (TextUtils.isEmpty(action))
                        return;
                    break;
                case 2: // 在不当前窗口，弹出一个新的窗口。
                    if (TextUtils.isEmpty(action))
                        return;
                    action = objcet.optString("ActionURL", "");
                    EntranceLauncher.open(APP.getCurrActivity(), action, false);
                    break;
                case 3: // 先关掉本窗口，跳到一个新的窗口。
                    if (TextUtils.isEmpty(action))
                        return;
                    // The current activity is finished first and then asked again for the current
                    // activity to open the new page, so this order decides which activity launches
                    // it.
                    APP.getCurrActivity().finish();
                    EntranceLauncher.open(APP.getCurrActivity(), action, false);

                    break;
                case 4: // 直接关掉当前窗口
                    APP.getCurrActivity().finish();
                    break;
                // Tab jumps also finish the current activity and then open the action inside a tab
                // with an empty extra argument.
                case 5: // tabhost 跳转
                    if (TextUtils.isEmpty(action))
                        return;
                    actionIndex = objcet.optInt("ActionIndex", 0);
                    APP.getCurrActivity().finish();
                    EntranceLauncher.openInTab(APP.getCurrActivity(), action, "");
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
        }

    }

    private void addShopProductsCount(JSONObject jo) {
        // Value defaults to 1, so a payload without it adds one; with a stored 3 and Value 2 the
        // new count is 5.
        int value = jo.optInt("Value", 1);
        int count = SPHelperTemp.getInstance().getInt("online_shop_products_count", 0);
        count += value;
        SPHelperTemp.getInstance().setInt("online_shop_products_count", count);
    }

    private void minusShopProductsCount(JSONObject jo) {
        // Value defaults to 1 and nothing bounds the result, so subtracting 1 from a stored 0
        // stores -1.
        int value = jo.optInt("Value", 1);
        int count = SPHelperTemp.getInstance().getInt("online_shop_products_count", 0);
        count -= value;
        SPHelperTemp.getInstance().setInt("online_shop_products_count", count);
    }

    private void setShopProductsCount(JSONObject jo) {
        // -1 marks a missing Value, so a payload cannot set the count to -1 through this path;
        // Value 0 is stored as 0.
        int value = jo.optInt("Value", -1);
        if (value != -1) {
            SPHelperTemp.getInstance().setInt("online_shop_products_count", value);
        }
    }

    private void addOnlineTagOnCurrentPage(JSONObject js) {
    }

    private void setOnlineTitlebarIconVisiable(JSONObject jo) {
    }

    private void setOnlineUrlLoadType(JSONObject jo) {
    }

    @JavascriptInterface
    public String recrypt(String str) {
        String string = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDK4eB6nUMQKpRJim9NFCTHgkQMDFIkW181RHhsqYq1hf5ZmHkyDdlDKZJJB8rpnAfZZV4VkX+PNli/"
                + "+F0OZr7H/0bXmqUqchvb0ZyfB1D2YzQ8gReUHyo+s/IWfHA0xcHqN/leLF7zIarBn6guIE+Fspjn7Fgp5fYit0Uvuy/PSQIDAQAB";
        // The input and the fixed embedded string are passed to RsaUtil.decrypt, and its result
        // becomes the input to Account.buildRequestParams, whose output goes back to the page.
        str = RsaUtil.decrypt(str, string);

        return Account.getInstance().buildRequestParams(str);
    }

    @JavascriptInterface
    public void do_command(String actionString) {
        LOG.E("jsBridgeTest", "------------d---------------do_command--------------------------");
        // When the current activity sits inside a parent activity the parent is used, so branches
        // that take activity act on the outer one; branches that call APP.getCurrActivity() still
        // get the inner one.
        Activity activity = APP.getCurrActivity();
        if (activity != null && activity.getParent() != null)
            activity = activity.getParent();
        try {
            // nextValue is cast to JSONObject, so input whose top-level value is not an object
            // throws ClassCastException, which the outer catch logs.
            JSONObject jo = (JSONObject) new JSONTokener(actionString).nextValue();
            String actionName = jo.getString("Action");
            LOG.I("js", "actionName:" + actionName);
            // The first chain holds actions that do not require a Data object; each returns before
            // Data is read.
            if (actionName.equalsIgnoreCase("downloadSource")) {
                do_downAndInstallApk(jo);
                return;
            } else if (actionName.equalsIgnoreCase("lbsShowBook")) {// lbs推荐
                return;
            } else if (actionName.equalsIgnoreCase("setToken")) {// 写入token
                JsCommand.AccountCommand.setToken(jo);
                return;
            } else if (actionName.equalsIgnoreCase("setisEnableThreeScreen")) {// 设置屏幕上下滑动
                guestureLayoutScreen(jo);
                return;
            } else if (actionName.equalsIgnoreCase("setEnableGesture")) {// 设置三指手势
                setEnableGesture(jo);
                return;
            } else if (actionName.equalsIgnoreCase("OpenGameCenter2Url")) { //游戏
                JsCommand.PageCommand.openGameCenter(APP.getCurrActivity(), jo);
                return;
            } else if (actionName.equalsIgnoreCase("OpenFullScreenWeb")) {
                JsCommand.PageCommand.openFullScreenWeb(APP.getCurrActivity(), jo);
                return;
            } else if (actionName.equalsIgnoreCase("addOnlineShopProductsCount")) {// 增加在线书城购物车商品数量
                addShopProductsCount(jo);
                return;
            } else if (actionName.equalsIgnoreCase("minusOnlineShopProductsCount")) {// 减少在线书城购物车商品数量
                minusShopProductsCount(jo);
                return;
            } else if (actionName.equalsIgnoreCase("setOnlineShopProductsCount")) {// 设置在线书城购物车商品数量
                setShopProductsCount(jo);
                return;
            } else if (actionName.equalsIgnoreCase("setOnlineUrlLoadType")) {
                setOnlineUrlLoadType(jo);
                return;
            } else if (actionName.equalsIgnoreCase("setOnlineTitlebarIconVisiable")) {
                setOnlineTitlebarIconVisiable(jo);
                return;
            } else if (actionName.equalsIgnoreCase("addOnlineTagOnCurrentPage")) {
                addOnlineTagOnCurrentPage(jo);
                return;
            } else if (actionName.equalsIgnoreCase("doOnlineCommandForTag")) {
                doOnlineCommandForTag(jo);
                return;
            } else if (actionName.equalsIgnoreCase("scanCode")) {// 扫一扫功能
                JsCommand.PageCommand.scanCode(jo);
            }

            // getJSONObject throws when "Data" is missing or not an object, so every action below
            // requires it; the exception is caught and logged as a generic do_command error.
            JSONObject objcet = jo.getJSONObject("Data");

            if (actionName.equalsIgnoreCase("toCartoonChapter") || actionName.equalsIgnoreCase("toCartoonChapterDownload") || actionName.equalsIgnoreCase("sendBook")) {
            } else if (actionName.equalsIgnoreCase("download")) {
                // Some handlers take the whole command (jo) and others only its Data object
                // (objcet), depending on what each helper reads.
                JsCommand.PlayerHolder.download(jo, false);
                refreshAfterDownload();
            } else if (actionName.equalsIgnoreCase("batchDownload")) {
                JsCommand.PlayerHolder.batchDownload(objcet);
                refreshAfterDownload();
            } else if (actionName.equalsIgnoreCase("onlineReader")) {
                JsCommand.PlayerHolder.onlineRead(jo);
                refreshAfterDownload();
            } else if (actionName.equalsIgnoreCase("readNow")) {
                JsCommand.PlayerHolder.readNow(jo);
                refreshAfterDownload();
            } else if (actionName.equalsIgnoreCase("recharge")) {
                // Actions from here on mostly compare case-sensitively with equals, so their names
                // must match exactly.
                JsCommand.FeeCommand.recharge(objcet);
            } else if (actionName.equalsIgnoreCase("signToPay")) {// 签约支付
                SignToPay.start(objcet);
            } else if (actionName.equals("netWorkCheck")) { // 网络测速
                return;
            }  else if (actionName.equalsIgnoreCase("order")) {
                JsCommand.FeeCommand.order(jo);
                refreshAfterDownload();
            } else if (actionName.equalsIgnoreCase("bindPhoneNum")) {// 绑定手机
                return;
            } else if (actionName.equalsIgnoreCase("autoRegister")) {// 高速注册
                return;
            } else if (actionName.equalsIgnoreCase("chapPackDownload")) {// 章包购买
                return;
            } else if (actionName.equalsIgnoreCase("addSoft")) {// 软件下载
                return;
            } else if (actionName.equalsIgnoreCase("UseApp")) {
                return;
            } else if (actionName.equalsIgnoreCase("Client")) {
                JSProtocol.onClient(activity, downloadWebView, objcet);
                return;
            } else if (actionName.equalsIgnoreCase("bdGeofence")) {// 百度地理围栏
                JsCommand.setGeofence(objcet);
            } else if (actionName.equalsIgnoreCase("Author")) {
                JsCommand.AccountCommand.authorize(activity, objcet);
                return;
            } else if (actionName.equalsIgnoreCase("modifyPassword")) {
                return;
            } else if (actionName.equalsIgnoreCase("bindPhone")) {
                JsCommand.AccountCommand.bindPhone(activity, objcet);
                return;
            } else if (actionName.equalsIgnoreCase("ClearSdkOauth")) {
                JsCommand.AccountCommand.clearSdkOauth(objcet);
                return;
            } else if (actionName.equalsIgnoreCase("ReOrder")) {
                // optString returns a non-string value as its JSON text, so a Data object reaches
                // reorder as a JSON string.
                String jsActionUrl = jo.optString(JSON_IDEA_DATA, null);
                CityWindowManager.getInstance().reorder(jsActionUrl);
                return;
            } else if (actionName.equalsIgnoreCase("photo")) {
                prepareUpload(jo);
            } else if (actionName.equalsIgnoreCase("QRAuthorize")) { // 二维码授权登录处理

                return;
            } else if (actionName.equalsIgnoreCase("launchTing")) {
                return;
            } else if (actionName.equalsIgnoreCase("Pay")) {
                // This branch uses the current activity, not the parent chosen above, to start
                // ActivityReFee with request code 4100 and slide it up from the bottom.
                String url = objcet.optString("Url", "");
                Activity activity2 = APP.getCurrActivity();
                Intent intent = new Intent(activity2, ActivityReFee.class);
                intent.putExtra("url", url);
                activity2.startActivityForResult(intent, 4100);
                Util.overridePendingTransition(activity2, R.anim.slide_in_bottom_500, 0);
            } else if (actionName.equalsIgnoreCase("setPullToRefresh")) {
                setPullToRefreshIsEnable(objcet);
            } else if (actionName.equalsIgnoreCase("buyMovieTicket")) {

            } else if (actionName.equalsIgnoreCase("backFun")) {
                // A non-empty callback name is persisted in SPHelper under "backFun"; an empty one
                // leaves any earlier value in place.
                String callback = objcet.optString("callback");
                if (!StringUtil.isEmpty(callback)) {
                    SPHelper.getInstance().setString("backFun", callback);
                }
            } else if (actionName.equalsIgnoreCase("batchSimilarDownload")) {
                // isClose defaults to false; closing the web fragments also requires the chosen
                // activity to be an ActivityBase, and the close is posted after the download call
                // has been made.
                boolean isClose = objcet.optBoolean("isClose");
                JsCommand.PlayerHolder.batchSimilarDownload(objcet);

                if (isClose) {
                    if (activity instanceof ActivityBase) {
                        final CoverFragmentManager fragmentManager = ((ActivityBase) activity).getCoverFragmentManager();
                        APP.getCurrHandler().post(new CloseWebFragmentsTask(this, fragmentManager));
                    }
                }
            } else if (ACTION_DELETE_IDEA.equals(actionName)) {
                // The payload is copied by re-parsing jo's text before the idea fields are read;
                // getBoolean, getInt and getString throw when a field is missing, which aborts the
                // whole action.
                JSONObject data = new JSONObject(jo.toString()).optJSONObject(JSON_IDEA_DATA);
                Bundle bun = new Bundle();
                boolean type = data.getBoolean(JSON_IDEA_TYPE);
                int bookid = data.getInt(JSON_IDEA_BOOKID);
                String unique = data.getString(JSON_IDEA_UNIQUE);
                bun.putBoolean(JSON_IDEA_TYPE, type);
                bun.putInt(JSON_IDEA_BOOKID, bookid);
                bun.putString(JSON_IDEA_UNIQUE, unique);
                Intent intent = new Intent("action_delete_idea");
                intent.putExtras(bun);
                // An ordered broadcast goes out first; only when ActionManager reports it was not
                // handled does this code delete the idea itself and then tell the server through
                // IdeaUploader.
                if (!ActionManager.sendOrderedBroadcast(intent)) {
                    // 只有在Receiver接收不到的时候才执行这段代码
                    NoteBean item = null;
                    // type true means a highlight looked up by book id and unique key and deleted
                    // by its row id; false means a percent idea deleted by its unique key alone.
                    if (type) {
                        item = DBAdapter.getInstance().queryHighLightByUnique(bookid, unique);
                        item.unique = unique;
                        DBAdapter.getInstance().deleteHighLight(((BookHighLight) item).id);
                    } else {
                        item = new PercentIdeaBean();
                        item.unique = unique;
                        PercentIdeaDAO.getInstance().delete((PercentIdeaBean) item);
                    }
                    BookItem bookItem = new BookItem();
                    bookItem.mBookID = bookid;
                    new IdeaUploader(bookItem).delete(item, null);
                }
            } else if ("ReadGroupOrder".equals(actionName)) {
                JsCommand.FeeCommand.readGroupOrder(jo);
            } else if ("startVoicePlayer".equals(actionName)) {
                // albumId and audioId default to 0 when absent; playback is posted to the current
                // handler with the chosen activity.
                APP.getCurrHandler().post(new PlayAudioTask(this, objcet.optInt("albumId"), objcet.optInt("audioId"), activity));
            } else if ("openUserSpace".equalsIgnoreCase(actionName)) {

            } else if ("setTitlebarShadow".equalsIgnoreCase(actionName)) {
                boolean isEnable = jo.getJSONObject(JSON_IDEA_DATA).optBoolean("isEnable", true);

            } else if ("setUserPreference".equalsIgnoreCase(actionName)) {
                JSONObject data = jo.getJSONObject(JSON_IDEA_DATA);
                UserPrefs.updatePreferences(data);
            } else if ("downIntroInfo".equalsIgnoreCase(actionName)) {
                JSONObject data = jo.getJSONObject(JSON_IDEA_DATA);
                String introStr = data.optString("introStr");

            } else if ("readingGroupAlbumDetail".equals(actionName)) {
                JSONObject data = jo.optJSONObject(JSON_IDEA_DATA);
                int albumId = data.optInt("albumId");
                String bookName = data.optString("title");

                // Opening the album page is posted to the current handler with this bridge, the
                // album id and the title read from Data.
                APP.getCurrHandler().post(new OpenBookstoreTask(this, albumId, bookName));
            } else if ("startAlbumPlayerList".equals(actionName)) {
                JSONObject data = jo.optJSONObject("Data");
                int albumId = data.optInt("albumId");

            } else if ("startAlbumDetail".equals(actionName)) {
                JSONObject data = jo.optJSONObject("Data");
                int albumId = data.optInt("albumId");
                String bookName = data.optString("title");

                APP.getCurrHandler().post(new OpenBookstoreTask(this, albumId, bookName));
            } else if ("circle_publish_finish".equals(actionName) || "circle_update_desc".equals(actionName) || "topic_delete".equals(actionName) || "op_finish".equals(actionName)) {
                // The activity is cast without a check, so a non-ActivityBase activity throws
                // ClassCastException, caught by the outer catch, and no close is posted.
                final CoverFragmentManager fragmentManager = ((ActivityBase) activity).getCoverFragmentManager();
                IreaderApplication.getInstance().getHandler().post(new CloseWebFragmentRunnable(this, fragmentManager, actionName, objcet));
            } else if ("backReadingGroupCommentList".equals(actionName)) {
                final CoverFragmentManager fragmentManager = ((ActivityBase) activity).getCoverFragmentManager();
                // Same close path as above, posted with a runnable that also carries the action
                // name and Data.
                IreaderApplication.getInstance().getHandler()
                        .post(new CloseWebFragmentWithRefreshRunnable(this, fragmentManager, actionName, objcet));
            } // 跳外链
            else if ("commonJump".equals(actionName) || "commonJump710".equals(actionName)) {
                // This inner catch takes any Throwable, so a bad commonJump payload is printed and
                // do_command's outer catch is not reached.
                try {
                    JSONObject data = jo.optJSONObject("Data");
                    final String url = data.optString("url");
                    // newActivity defaults to false when absent and is passed with the URL and
                    // activity to OpenPluginRunnable.
                    final boolean NewActivity = data.optBoolean("newActivity");
                    IreaderApplication.getInstance().getHandler()
                            .post(new OpenPluginRunnable(this, NewActivity, activity, url));
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else if ("isBackChannel".equals(actionName)) {
                JSONObject data = jo.optJSONObject("Data");
                // A missing isEnable turns the shared static back-channel flag off, and the change
                // applies to every page using ChannelConfig.
                boolean isChannelEnable = data.optBoolean("isEnable", false);
                ChannelConfig.backChannelEnabled = isChannelEnable;
            }
            //我来说两句表情订购回到h5
            else if ("emojiOrderFinish".equals(actionName)) {
                ZyEditorHelper.handleEmotOrderFinish(jo);
            }
            //表情详情页，购买详情跳转
            else if ("emojiOrderIndex".equals(actionName)) {
                JSONObject data = jo.optJSONObject("Data");
                if (data != null) {
                    // Missing id or type arrive as -1 and are passed on unchanged to
                    // ZyEditorHelper.startActivityFee with empty strings.
                    int orderEmotId = data.optInt("id", -1);
                    int emojiType = data.optInt("type", -1);
                    ZyEditorHelper.startActivityFee(orderEmotId, "", "", emojiType);
                }
            }
            else if ("reply".equals(actionName)) {
            }
            //从我发布的主题中点进去编辑
            else if ("editTopic".equals(actionName)) {
                ZyEditorHelper.handleEditTopicJs(jo);
            } else if ("addToBookShelf".equals(actionName)) {
                // The raw command string, not the parsed object, is passed along with -1.
                PluginRely.addToBookShelf(-1, actionString);
            }
            else if ("clientInputArea".equals(actionName)) {
            }else if ("emojiVipOrderFinish".equals(actionName)) {
                ZyEditorHelper.handleEmotVipOrderFinish(jo);
            }
            else if ("clientUserSendGift".equals(actionName)) {

            }else if ("thirdBind".equals(actionName)) {// 三方绑定
                handleThirdBind(jo);
            }else if("downloadImage".equals(actionName)){//保存源图片
                downloadImage(jo);
            }else if("readyCapture".equals(actionName)){//长截屏
                readyCapture(jo);
            }else if("downloadWholeBook".equals(actionName)){
                // Only message 920019 is sent; the payload is not read.
                APP.sendEmptyMessage(920019);
            }else if("shareLink".equals(actionName)){

                shareLink(jo);
            }else if("feedbackReply".equals(actionName)){
                showFeedbackReply(objcet);
            }else if("accountLogout".equals(actionName)){
                handleAccountLogout(objcet);
            }else if("backHomeTab".equals(actionName)){
                backHomeTab(objcet);
            }else if("setTitlebarColor".equals(actionName)){
                setTitlebarColor(objcet);
            }else if("setTitlebarIcon".equals(actionName)){
                setTitlebarIcon(objcet);
            }else if("addBookToBookShelf".equals(actionName)){
                addBookToBookShelf(objcet);
            }else if ("registeOnResumeNextTime".equals(actionName)) {
                registeOnResumeNextTime(objcet);
            }else if ("showOrder".equals(actionName)) {
                showOrder(objcet);
            }else if ("closeOrder".equals(actionName)) {
                // Calls the bridge's own closeOrder with no order data, so only the close part
                // runs.
                closeOrder("",false);
            }else if ("companyInfo".equals(actionName)) {
                showCompanyInfo(objcet);
            }else if ("setTitleBarRightIcon".equals(actionName)) {
                setTitleBarRightIcon(objcet);
            }else if ("setTitleAndSubTitle".equals(actionName)) {
                setTitleAndSubTitle(objcet);
            }else if("openNotification".equals(actionName)){
                openNotification();
            }else if (TextUtils.equals("openBookById", actionName)) {   //打开书籍
                // Helpers from here on receive Data rather than the whole command.
                openBookById(objcet);
            }else if (TextUtils.equals("readTogether", actionName)) {   //一起看
                readTogether(objcet);
            }
        } catch (Exception e) {
            // Every failure in parsing or in a handler ends here, logged with a fixed message and
            // without the action name.
            LOG.E("js", "do_command error");
        }
    }

    @JavascriptInterface
    public String do_debug(String actionString) {
        // Uses the same parent-activity choice as do_command; NetworkDiagnose opens only when an
        // activity exists.
        Activity activity = APP.getCurrActivity();
        if (activity != null && activity.getParent() != null) {
            activity = activity.getParent();
        }
        try {
            JSONObject jo = (JSONObject) new JSONTokener(actionString).nextValue();
            String actionName = jo.getString("Action");
            LOG.I("js", "actionName:" + actionName);
            if (actionName.equalsIgnoreCase("UpdateApp")) {
                SoftUpdate.check();
                return "";
            } else if (actionName.equalsIgnoreCase("NetworkDiagnose")) {
                if (activity != null) {
                    activity.startActivity(new Intent(activity, NetworkDiagnoseActivity.class));
                }
                return "";
            }
        } catch (Exception e) {
            LOG.E("js", "do_debug error");
        }
        // Each path returns "", so the page can treat the return value only as a signal that the
        // call finished.
        return "";
    }

    @VersionCode(10600)
    @JavascriptInterface
    public String getClientInfo(String key, String extra) {
        try {
            // Only "isOpenNotification" is answered; any other key, or an exception, gives null to
            // the page.
            if ("isOpenNotification".equalsIgnoreCase(key)) {
                return getNotificationStatus(extra);
            }
        } catch (Exception e) {
            LOG.E("js", "getClientInfo error, msg=" + e.getMessage());
        }
        return null;
    }

    @JavascriptInterface
    public void notifyDownloadBookStatus() {

    }

    @JavascriptInterface
    public int getDownloadBookStatus(String path) {
        LOG.E("LOG", "GetDownloadBookStatus:" + path);
        // The relative path from the page is appended directly to the book directory, so it must
        // already carry any separator needed.
        String bookPath = PATH.getBookDir() + path;
        DOWNLOAD_INFO task = EBK3DownloadManager.getInstance().getDownloadInfo(bookPath);
        if (task != null) {
            return task.downloadStatus;
        } else {
            // -1 stands for no download task; any other value is the task's own downloadStatus.
            return -1;// 没下载
        }
    }

    @JavascriptInterface
    public void do_event(String name, String label) {
        BEvent.event(name, label);
    }

    @JavascriptInterface
    public void do_event_record(String id, String tag, String name, int add) {
        // Only add == 1 counts as true; 0, 2 or any other number is sent as false.
        BEvent.event(id, tag, name, add == 1);
    }

    @JavascriptInterface
    public int do_getNetwork() {
        return Device.getNetType();
    }

    @JavascriptInterface
    public int do_checkAppInstalled(String packName) {
        return ApkInstaller.isInstalled(APP.getAppContext(), packName) ? 1 : 0;
    }

    /**
     * @param packName : 包名
     * @param version  : 版本号
     * @return : 1 可安装 0:已安装过此版本
     */
    @JavascriptInterface
    public int canInstallApkWithVersion(String packName, int version) {
        boolean isInstalled = ApkInstaller.isVersionInstalled(APP.getAppContext(), packName, version);
        // Inverted so the page gets 1 when this exact version is not installed and 0 when it
        // already is.
        return !isInstalled ? 1 : 0;
    }

    @JavascriptInterface
    public String do_sign(String url) {
        // do_sign gives back the URL with its signature appended, while get_sign below returns
        // only the signature.
        return URL.appendUrlSign(url);
    }

    @JavascriptInterface
    public String get_sign(String url) {
        return URL.getUrlSign(url);
    }

    @JavascriptInterface
    public String get_sid(String uin) {
        return Account.getInstance().getSid();
    }

    @JavascriptInterface
    public void do_top() {
    }

    @JavascriptInterface
    public void switchAppDownload(String packageName, String url) {
        // Passes the current activity as found, without the parent lookup used in do_command.
        JsCommand.PageCommand.switchAppDownload(APP.getCurrActivity(), packageName, url);
    }

    @VersionCode(710)
    @JavascriptInterface
    public void goback(int num, String url) {
        // Closing runs on the main thread through runOnMainThread with only the URL.
        IreaderApplication.getInstance().runOnMainThread(new CloseCurrentPageRunnable(this, url));
    }

    @JavascriptInterface
    public void uploadMonitorLog(String exLog) {
        // The upload runs on its own named thread, so the bridge call returns at once.
        Thread thread = new Thread(new MonitorConfigUploadRunnable(this));
        thread.setName("Thread_MonitorUpload");
        thread.start();
    }

    private void shareLink(JSONObject jsonObject) {
        try {
            JSONObject jo = jsonObject.optJSONObject("Data");
            String title = jo.optString("title");
            String content = jo.optString("content");
            String imgurl = jo.optString("imgUrl");
            String linkurl = jo.optString("linkUrl");

            final String type = jo.optString("type");
            // A non-empty callback is the only thing that creates a ShareListener; without it the
            // share runs with a null listener.
            final String callback = jo.optString("callback");///存在此字段则分享后回调callback

            ShareListener shareListener = null;
            if(!TextUtils.isEmpty(callback)){
                shareListener = new ShareListener(this);
            }

            // An empty type, or a list such as "weixin,weibo" that splits into two parts, shows
            // the share panel; one value picks a single platform.
            if(TextUtils.isEmpty(type)||type.split(",").length!=1){
                //参数为空，或者不是单个平台，则弹出分享栏
                ShareHelper.shareLink(title, content, linkurl, imgurl,null,shareListener);
            }else if("weixin_miniprogram".equals(type)){
                //type 为 微信小程序
                String miniProgramPath = jo.optString("miniProgramUrl");
                ShareHelper.shareMiniProgram(title, content, linkurl, miniProgramPath, imgurl,shareListener);
            }else {
                // Any single type other than "weixin" or the mini-program type is sent as platform
                // 2.
                ShareHelper.share("weixin".equals(type)?1:2, title, content, linkurl, imgurl,null,shareListener);
            }

        } catch (Exception e) {
            return;
        }
    }

    private void prepareUpload(JSONObject jsonObject){
        try {
            JSONObject jo = jsonObject.optJSONObject("Data");
            String uploadUrl = jo.optString("uploadUrl");
            String uploadCallback = jo.optString("uploadCallback");
            // The callback name goes into a static field shared by all pages, so a later photo
            // command replaces it even if this upload has not finished.
            UploadIconUtil.mUploadCallback = uploadCallback;
            // 网页所在的页面弹出拍照、相册的选择，选好的图片裁剪后上传到uploadUrl
            if (webView instanceof CustomWebView && ((CustomWebView) webView).getFragment() != null) {
                ((CustomWebView) webView).getFragment().onResult(uploadUrl, jo.optInt("position"));
            }
        } catch (Exception e) {
            return;
        }
    }
    //注销阅读账号
    private void handleAccountLogout(JSONObject jsonObject){
        try {
            // isBackHomeTab defaults to false, so the bookshelf opens only when the page asks for
            // it, at nav position 2, after logout.
            boolean backHomeTab = jsonObject.optBoolean("isBackHomeTab",false);
            Account.getInstance().logout();
            if(backHomeTab){
                //回到阅读首页
                Activity activity = APP.getCurrActivity();
                if(activity != null){
                    Intent intent = new Intent(activity, ActivityBookShelf.class);
                    intent.putExtra("navPosition", 2);
                    activity.startActivity(intent);
                }

            }
        } catch (Exception e) {
            return;
        }
    }


    //回到阅读首页Tab
    private void backHomeTab(JSONObject jsonObject){
        try {
            // position 3 maps to nav index 2, position 2 to 1, and anything else, including a
            // missing value (-1), to 0.
            int position = jsonObject.optInt("position",-1);
            int navPosibleIndex = 0;
            if(position == 3){
                navPosibleIndex = 2;
            }else if(position == 2){
                navPosibleIndex = 1;
            }else {
                navPosibleIndex = 0;

            }

                //回到阅读首页
            Activity activity = APP.getCurrActivity();
            if(activity != null){
                Intent intent = new Intent(activity, ActivityBookShelf.class);
                intent.putExtra("navPosition", navPosibleIndex);
                activity.startActivity(intent);
            }

        } catch (Exception e) {
            return;
        }
    }
    // 绑定公司与当前账号不一致时刷新
    private void showCompanyInfo(JSONObject jsonObject){
        try {
            JSONObject jo = jsonObject;
            // A missing bindCompany becomes "", so unless the account's sign equals "" a refresh
            // is triggered.
            String bindCompany = jo.optString("bindCompany","");
            String companySign = Account.getInstance().getCompanySign();
            if (!bindCompany.equals(companySign)) {
                new ThirdPartyLoginPresenter().refresh();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //展示支付页面
    private void showOrder(JSONObject jsonObject){
        try {
            JSONObject jo = jsonObject;
            // An empty url or no current activity returns before anything opens.
            String feeUrl = jo.optString("url", "");
            if(StringUtil.isEmpty(feeUrl)){
                return;
            }
            // heightPercent defaults to 0 and is narrowed to float for the bundle; e.g. 0.6 from
            // the page arrives as 0.6f.
            double heightPercent = jo.optDouble("heightPercent", 0);
            String closeCallback = jo.optString("closeCallback", "");
            Activity activity2 = APP.getCurrActivity();
            if (null==activity2){
                return;
            }
            Intent intent = new Intent(activity2, ActivityFee.class);
            Bundle bundle=new Bundle();
            bundle.putString("feeUrl",feeUrl);
            bundle.putFloat("heightPercent",(float) heightPercent);
            bundle.putString("closeCallback",closeCallback);
            intent.putExtras(bundle);
            // The fee screen is started with request code 8471 and slides in from the bottom.
            activity2.startActivityForResult(intent, 8471);
            Util.overridePendingTransition(activity2, R.anim.slide_in_bottom_500, 0);
        } catch (Exception e) {
        }
    }

    private void showFeedbackReply(JSONObject jsonObject) {
        try {

            String topicId = jsonObject.optString("topicId");
            Bundle bundle = new Bundle();
            // The reply editor is limited to 300 characters and shows a fixed hint; the listener
            // carries this bridge and the topic id.
            bundle.putInt("maxCount", 300);//字数限制
            bundle.putString("textHint", "补充问题");//输入框hint
            FeedbackReplySubmitListener listener = new FeedbackReplySubmitListener(this, topicId);
            ZyEditorHelper.showReply(bundle, listener, null);

        } catch (Exception e) {
        }
    }

    private void readyCapture(JSONObject jsonObject){
        try {

        } catch (Exception e) {
        }
    }

    private void downloadImage(JSONObject jsonObject){
        try {

        } catch (Exception e) {
        }
    }

    private void doOnlineCommandForTag(JSONObject js) {
        try {
        } catch (Exception e) {

        }
    }

    private void handleThirdBind(JSONObject js){
        try {

        } catch (Exception e) {

        }
    }

    private void refreshAfterDownload() {
    }

    private String getNotificationStatus(String jsonString) {
        // Both switches are read before parsing, so the combined value is ready for the
        // empty-input and error paths.
        boolean appEnable = ConfigMgr.getInstance().getGeneralConfig().mEnablePush;
        boolean sysEnable = NotificationSwitch.isEnabled(APP.getAppContext());
        boolean enable = appEnable && sysEnable;
        try {
            // With app push on and the system switch off, empty input returns "0"; {"type":1}
            // gives "0", {"type":2} gives "1", and type 3 or any other value gives "0".
            if (TextUtils.isEmpty(jsonString)) {
                return boolToJsString(enable);
            } else {
                JSONObject jo = new JSONObject(jsonString);
                int type = jo.optInt("type");
                switch (type) {
                    case 1://系统开关
                        enable = sysEnable;
                        break;
                    case 2://app开关
                        enable = appEnable;
                        break;
                    case 3://系统 && APP
                        enable = appEnable && sysEnable;
                        break;
                    default:
                        enable = appEnable && sysEnable;
                        break;
                }
                return boolToJsString(enable);
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        // Reached only when the JSON fails to parse, returning the combined app-and-system value.
        return boolToJsString(enable);//默认
    }

    private String boolToJsString(boolean enable) {
        // Booleans go to the page as "1" or "0" strings.
        return enable ? "1" : "0";
    }

    private void setTitleBarRightIcon(JSONObject jsonObject) {
        try {


        } catch (Exception e) {
        }
    }
    private void setTitleAndSubTitle(JSONObject jsonObject){
        try {

        } catch (Exception e) {
        }
    }
    //设置titlebar图标
    private void setTitlebarIcon(JSONObject jsonObject){
        try {


        } catch (Exception e) {
        }

    }
    private void addBookToBookShelf(JSONObject jsonObject){
        try {

        } catch (Exception e) {
        }

    }
    private void registeOnResumeNextTime(JSONObject jsonObject){
        try {

        } catch (Exception e) {
        }
    }
    @JavascriptInterface
    public void registeOnResume(boolean resume) {

    }
    //TitleBar背景颜色
    private void setTitlebarColor(JSONObject jsonObject) {
        try {

        } catch (Exception e) {
        }
    }
    //是否开启下拉刷新功能
    @JavascriptInterface
    public void setPullToRefreshIsEnable(JSONObject objcet) {
        try {

        } catch (Exception e) {
        }
    }
    @VersionCode
    private void openNotification() {
        boolean appEnableNotification = ConfigMgr.getInstance().getGeneralConfig().mEnablePush;
        boolean sysEnableNotification = NotificationSwitch.isEnabled(APP.getAppContext());

        // When push is on in the app but blocked by the system, the system notification settings
        // open; in every other case, including both on, the app's own settings page opens.
        if (appEnableNotification && !sysEnableNotification) {
            NotificationSwitch.openSettings(APP.getAppContext());
        } else {
            PluginRely.jumpSetting();
        }

    }

    protected void do_downAndInstallApk(JSONObject objcet) {
        // The command is stored before the runnable is posted, so it is in place before the
        // runnable runs.
        downloadCommand = objcet;
        APP.getCurrHandler().post(new DownloadApkRunnable(this));

    }

    private void openBookById(JSONObject jsonObject) {
        if (jsonObject != null) {
            // Field names and locals differ: bookType holds "bookName" and bookId holds
            // "bookType"; id comes from "bookId", and nothing opens unless it is positive.
            int id = jsonObject.optInt("bookId");
            String bookType = jsonObject.optString("bookName");
            int bookId = jsonObject.optInt("bookType");
            String url = jsonObject.optString("url");
            int chapterId = jsonObject.optInt("chapterId");

            if (id > 0) {
                // A "bookType" of 24 opens by id through PluginRely; any other value builds a
                // bundle using id as albumId, chapterId as audioId and the type as reqType for the
                // given url.
                if (bookId == 24) {
                    PluginRely.openBookByBookId(id);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("albumId", id);
                    bundle.putInt("audioId", chapterId);
                    bundle.putInt("reqType", bookId);
                    PluginRely.startActivityOrFragment(APP.getCurrActivity(), url, bundle);
                }
            }
        }
    }

    private void readTogether(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }

        // A missing bookId is logged as 0.
        int bookId = jsonObject.optInt("bookId");
        OrderLogger.log(bookId);
    }

    private void resetState() {
    }

    @JavascriptInterface
    public void guestureLayoutScreen(JSONObject jo) {
        // Both scroll directions take the same flag, and a missing "isenable" disables both.
        boolean isEnable = jo.optBoolean("isenable", false);
        APP.setEnableScrollToRight(isEnable);
        APP.setEnableScrollToLeft(isEnable);
    }

    @JavascriptInterface
    public void setEnableGesture(JSONObject jo) {
        // A missing "isenable" disables the gesture.
        boolean isEnable = jo.optBoolean("isenable", false);
        PluginRely.setGuestureEnable(isEnable);
    }

    private void addUrlFavorite(JSONObject jo) throws JSONException {
        // getString throws JSONException when "Url" is missing, and the exception passes to the
        // caller; an empty URL starts nothing.
        final String url = jo.getString("Url");
        if (!TextUtils.isEmpty(url)) {
            BackupRestoreManager.getInstance().startBackup(url);
        }
    }

    private void removeUrlFavorite(JSONObject jo) throws JSONException {
        // Same rule as above, but a restore is started instead of a backup.
        final String url = jo.getString("Url");
        if (!TextUtils.isEmpty(url)) {
            BackupRestoreManager.getInstance().startRestore(url);
        }
    }
}
