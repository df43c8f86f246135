/*
 * Shows a web page inside a fragment with a toolbar, using a ProgressWebView as its view and an
 * OnlineHelper for messages, back presses and configuration changes. URLs come in through the
 * arguments, loadUrl, openNavUrl or JavaScript actions. They are recorded in pageUrl with
 * urlPending set, and loadPendingUrl passes them to the web view once it exists, from
 * onViewCreated and onResume. Activity and fragment results cover login, payment, order links and
 * album image upload. On destroy the fragment stops its download thread and may report how long a
 * discovery page was open.
 */
package com.torbedor.iReader.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.EntranceLauncher;
import com.torbedor.iReader.Entrance.IntentLinkHandler;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.AccountEntrance;
import com.torbedor.iReader.account.ui.activity.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.HandlerMessageHelper;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.core.fee.FeeOrder;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.OnlineHelper;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.online.ui.ProgressWebView;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.titlebar.TextMenu;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.read.iReader.plugin.R;

import com.torbedor.iReader.core.ebk3.EBK3DownloadManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Acts as the JavascriptAction.JsCallback for its page; several callbacks near the end have empty
 * bodies, so those events have no effect here unless a subclass overrides them.
 */
public class WebFragment extends BaseFragment implements JavascriptAction.JsCallback {
    /**
     * MSG_DOWNLOAD_HTML tags the per-URL messages that startDownloadHtml queues on
     * downloadHandler; a queued MSG_RETRY_LOAD makes WebFragmentHttpListener return early.
     */
    private static final int MSG_DOWNLOAD_HTML = 1;
    private static final int MSG_RETRY_LOAD = 2;

    /**
     * Of these argument keys, this class reads only KEY_URL and KEY_LOAD_DATA_ON_VISIBLE from its
     * arguments, and it writes KEY_IS_LOAD into saved state.
     */
    public static final String KEY_URL = "url";
    public static final String KEY_POST_DATA = "postData";
    public static final String KEY_IS_SHOW_TITLE = "isShowTitle";
    public static final String KEY_IS_TITLE_NAVI_CLOSE = "isTitleNaviClose";
    public static final String KEY_LOCAL_CHAPTER_TAIL = "localChapterTail";
    public static final String KEY_IS_ENABLE_PULL = "isEnablePull";
    public static final String KEY_RIGHT_STR = "rightStr";
    public static final String KEY_HIDE_RIGHT_ICON = "hideRightIcon";
    public static final String KEY_IS_LOAD = "isload";
    public static final String KEY_IS_LOAD_ON_RESUME = "isloadOnResume";
    public static final String KEY_NEED_HANDLE_NAVI_AGAIN_MSG = "needHandleNviAgainMsg";
    public static final String KEY_NEED_HANDLE_IMMERSIVE = "needHandleImmersive";
    public static final String KEY_LOAD_DATA_ON_VISIBLE = "loadDataOnVisible";

    private String title;
    /**
     * pageUrl is the address last queued for the web view. currentUrl starts as the argument URL
     * and takes pageUrl whenever loadPendingUrl sends it. currentUrl is also the fragment key, the
     * event page key and the filter for the stay-time report.
     */
    public String pageUrl;
    private String lastUrl;
    private String currentUrl;

    private String uploadUrl;
    private boolean disableGesture;
    /**
     * Passed as the two arguments of messages 614 and 615 after a payment result; payState becomes
     * 2 when a pay_result extra arrives.
     */
    protected int payState;
    protected int payExtra;

    /**
     * Set by startLogin; an OK result for request 28672 while it is set only clears it, skipping
     * the JavaScript login callback.
     */
    private boolean isLoginPending;
    private boolean isDataLoaded;

    /**
     * Guards both showNavigationIcon and updateTitle; it is not reassigned in this class.
     */
    private boolean showNavIcon = true;
    public boolean needRefresh;
    private boolean naviHandled;
    private boolean autoLoad;
    private ZYToolbar toolbar;
    protected TextMenu menu;
    private HandlerThread downloadThread;
    private Handler downloadHandler;
    private boolean isRetryPending = false;
    /**
     * isUrlSet records that loadUrl accepted a URL, which stops onResume from loading currentUrl
     * again when loadOnVisible is on.
     */
    private boolean isUrlSet = false;
    private boolean isResumed = false;
    /**
     * loadOnVisible comes from the arguments and moves the first load of currentUrl from
     * onViewCreated to onResume.
     */
    private boolean loadOnVisible;
    /**
     * urlPending is set by setPageUrl and cleared by loadPendingUrl once the web view has received
     * pageUrl.
     */
    private boolean urlPending;
    private final String sourceId = "1";
    /**
     * startTime is a wall-clock stamp reported as begintime, while startElapsed uses the elapsed
     * clock, so the reported stay length is not affected by changes to the device time.
     */
    private long startTime = 0;
    private long startElapsed = 0;
    private boolean coverShown = false;
    private boolean isTimeOut;
    private OnlineHelper mHelper;
    /**
     * Created in onCreateView and used as the fragment's root view; it is null before that, which
     * is why loadPendingUrl keeps a URL queued until then.
     */
    private ProgressWebView mWebViewHelper;

    /**
     * 页面上随网页滚动收起的悬浮按钮
     */
    public interface FloatView {
        void setScrolling(boolean scrolling);

        /**
         * 停止滚动后多久恢复（毫秒）
         */
        long getLeftTime();
    }

    public FloatView mFloatView;

    /**
     * Puts url under KEY_URL so onCreate picks it up through setUrl.
     */
    public static WebFragment newInstance(String url) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        return newInstance(bundle);
    }

    public static WebFragment newInstance(Bundle b) {
        WebFragment fragment = new WebFragment();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Message 8100 passes msg.obj as a URL to onUrlReceived, with null turned into an empty
     * string. Message 910030 reloads currentUrl only while a retry is pending. Every other
     * message, and 910030 without a pending retry, falls through to the superclass.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean isHandled = true;
        switch (msg.what) {
        case 8100:
            String url = (String) msg.obj;
            onUrlReceived(url == null ? "" : url);
            break;
        case 910030:
            if (isRetryPending) {
                loadUrl(currentUrl);
            } else {
                isHandled = false;
            }
            break;
        default:
            isHandled = false;
            break;
        }
        if (isHandled) {
            return isHandled;
        } else {
            return super.handleMessage(msg);
        }
    }

    /**
     * The helper is stored in mHelper as well as returned, because onBackPress and
     * onConfigurationChanged call it directly and rely on this having run first.
     */
    @Override
    protected HandlerMessageHelper onCreateHandlerMessager() {
        mHelper = new OnlineHelper<WebFragment>(getActivity(), this, this);
        return mHelper;
    }


    /**
     * loadOnVisible is read here, before onViewCreated and onResume use it to decide when the
     * first load happens.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getArguments();
        if (bundle != null) {
            loadOnVisible = bundle.getBoolean(WebFragment.KEY_LOAD_DATA_ON_VISIBLE, false);
        }
    }

    /**
     * Records both start clocks for reportStayTime and takes the argument URL as currentUrl; an
     * empty or missing URL leaves currentUrl unchanged.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startTime = DATE.getFixedTimeStamp();
        startElapsed = SystemClock.elapsedRealtime();
        Bundle bundle = getArguments();
        if (bundle != null) {
            setUrl(bundle.getString(KEY_URL));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The ProgressWebView is the whole fragment view, and WebPageEventListener receives its
        // page events.
        mWebViewHelper = new ProgressWebView(getActivity());
        mWebViewHelper.getWebView().setFragment(this);
        mWebViewHelper.setWebViewEventListener(new WebPageEventListener(this));
        // 标题栏由 isUseToolbar 加在网页上方
        return mWebViewHelper;
    }

    /**
     * toolbar is assigned before loadUrl because showNavigationIcon dereferences it. For example,
     * an argument URL u gives currentUrl u in onCreate; here loadUrl(u) queues it, and
     * loadPendingUrl sends it at once since the web view now exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = mToolbar;
        if (!loadOnVisible) {
            loadUrl(currentUrl);
        }
        loadPendingUrl();
    }

    @Override
    protected boolean isUseToolbar() {
        return true;
    }

    /**
     * 把记录下的页面地址加载到网页中
     */
    void loadPendingUrl() {
        // All three conditions must hold; the flag is cleared before loading, so the call from
        // onResume right after onViewCreated does not load the same page twice.
        if (urlPending && mWebViewHelper != null && !TextUtils.isEmpty(pageUrl)) {
            urlPending = false;
            currentUrl = pageUrl;
            mWebViewHelper.loadUrl(pageUrl);
        }
    }

    /**
     * Returns null until onCreateView has built the web view helper.
     */
    public CustomWebView getWebView() {
        return mWebViewHelper == null ? null : mWebViewHelper.getWebView();
    }

    public ProgressWebView getWebViewHelper() {
        return mWebViewHelper;
    }

    public View getTitleView() {
        return toolbar;
    }

    /**
     * The title is kept even without a toolbar, but it is shown only when a toolbar already exists
     * at the moment the page reports it.
     */
    void onPageTitle(String pageTitle) {
        title = pageTitle;
        if (toolbar != null) {
            updateTitle();
        }
    }

    @Override
    public void setIsTimeOut(boolean isTimeOut) {
        this.isTimeOut = isTimeOut;
    }

    public boolean isTimeOut() {
        return isTimeOut;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    /**
     * With loadOnVisible, every resume calls the onVisibleLoad hook, and currentUrl is queued only
     * if no URL has gone through loadUrl yet. A global navigation URL is then queued once and
     * cleared, so later resumes do not load it again. loadPendingUrl finally sends whatever is
     * queued.
     */
    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        if (loadOnVisible) {
            onVisibleLoad();
            if (!isUrlSet) {
                loadUrl(currentUrl);
            }
        }

        if (!TextUtils.isEmpty(URL.URL_NAVI_BOOKBROWSER_2_ONLINE) && !naviHandled) {
            loadUrl(URL.URL_NAVI_BOOKBROWSER_2_ONLINE);
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";
        }
        loadPendingUrl();
    }

    /**
     * Gestures are on only when the superclass allows them and disableGesture is false.
     */
    @Override
    protected boolean enableGesture() {
        return super.enableGesture() && !disableGesture;
    }

    /**
     * After starting the cover fragment it calls notifyCoverClosed, whose onCoverVisibility(false)
     * does nothing in this class.
     */
    public void startCoverFragment(BaseFragment fragment) {
        getCoverFragmentManager().startFragment(fragment);
        notifyCoverClosed();
    }

    /**
     * Only records the URL; the page changes when loadPendingUrl next runs, in onViewCreated or
     * onResume, not at the time of this call.
     */
    public void setPageUrl(String url) {
        pageUrl = url;
        urlPending = true;
    }

    public ZYToolbar getToolbar() {
        return toolbar;
    }


    @Override
    public boolean onBackPress() {
        SPHelper.getInstance().getString("backFun", "");
        // Back handling is delegated to the OnlineHelper made in onCreateHandlerMessager.
        return mHelper.onBackPress();
    }


    @Override
    public void onDestroy() {
        // Exceptions from the superclass are swallowed so the download thread is still stopped and
        // the stay time still reported.
        try {
            super.onDestroy();
        } catch (Exception e) {

        }
        if (downloadThread != null) {
            // quit stops the looper and drops download messages that have not run yet.
            downloadThread.quit();
        }

        reportStayTime();
    }

    /**
     * An empty rightStr falls back to the top_bookshelf string; clicks on the menu go to a
     * RefundSuccessTask for this fragment.
     */
    private TextMenu createRightMenu(String rightStr) {
        String rStr = rightStr;
        if (TextUtils.isEmpty(rStr)) {
            rStr = getString(R.string.top_bookshelf);
        }
        ColorStateList colorStateList = getResources().getColorStateList(R.color.bookshelf_icon_selector);
        return new TextMenu.TextMenuBuilder()
                .text(rStr)
                .textColor(colorStateList)
                .menuItemClick(new RefundSuccessTask(this))
                .build();
    }

    /**
     * Empty or null URLs are ignored. Otherwise the navigation icon is shown, the URL is queued
     * and isUrlSet is marked, but nothing loads until loadPendingUrl runs.
     */
    public void loadUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            showNavigationIcon();
            setPageUrl(url);
            isUrlSet = true;
        }
    }

    /**
     * Traced cases: ("a", "") and ("a", "b") both queue a, while ("", "b") queues b; when both are
     * empty, nothing is queued.
     */
    public void loadUrlOrFallback(String primaryUrl, String fallbackUrl) {
        if (TextUtils.isEmpty(fallbackUrl)) {
            loadUrl(primaryUrl);
        } else {
            if (!TextUtils.isEmpty(primaryUrl)) {
                showNavigationIcon();
                pageUrl = primaryUrl;
                urlPending = true;
                isUrlSet = true;
            } else {
                loadUrl(fallbackUrl);
            }
        }
    }

    /**
     * Queues url without loadUrl's emptiness check or isUrlSet update, and navIndex is not used.
     */
    public void openNavUrl(String url, int navIndex) {
        showNavigationIcon();
        setPageUrl(url);
    }

    /**
     * The icon is made visible only when a cover manager exists, no cover view is showing and the
     * toolbar has an icon; toolbar itself must already be set.
     */
    private void showNavigationIcon() {
        if (showNavIcon) {
            if (getCoverFragmentManager() != null && !getCoverFragmentManager().isCoverViewShow()
                    && toolbar.getNavigationIcon() != null) {
                toolbar.getNavigationIcon().setVisible(true, true);
            }
        }
    }

    public void notifyCoverClosed() {
        onCoverVisibility(false);
    }

    /**
     * Uses request code 28672 and sets isLoginPending, which decides how onActivityResult treats
     * an OK result for this request.
     */
    public void startLogin() {
        isLoginPending = true;
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("LauncherBy", AccountEntrance.OnlineShop);
        startActivityForResult(intent, 28672);
        Util.overridePendingTransition(getActivity(), R.anim.push_bottom_in, R.anim.options_panel_out);
    }

    /**
     * The whole body runs inside a try that swallows any exception, so a failure in one branch
     * ends handling for that result without reaching the caller.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (data != null && data.getExtras() != null) {
                String action = data.getAction();
                // An action containing the payment package prefix is a payment result: the success
                // action sends 614 and any other such action sends 615, both carrying payState and
                // payExtra.
                if (!StringUtil.isEmptyOrNull(action) && action.indexOf("com.alipay.android.app.pay") > -1) {//com.alipay.android.app.pay.ACTION_PAY_SUCCESS
                    if (action.equals("com.alipay.android.app.pay.ACTION_PAY_SUCCESS"))
                        APP.sendMessage(614, payState, payExtra);
                    else
                        APP.sendMessage(615, payState, payExtra);
                } else if (!TextUtils.isEmpty(data.getExtras().getString("pay_result"))) {
                    String strResult = data.getExtras().getString("pay_result");
                    payState = 2;
                    strResult.equalsIgnoreCase("success");
                }
            }
            handlePluginResult(resultCode, data);
            switch (requestCode) {
            // For an OK result, the "data" extra is parsed as a URI whose url query parameter gets
            // the app's parameters appended. When ref is "order", inside ActivityFee the login is
            // handed back to that activity through its result; elsewhere the current fee order is
            // restarted with the new URL.
            case 8451:
                if (data != null && resultCode == Activity.RESULT_OK) {
                    try {
                        IntentLinkHandler.setAuthorLogin(false);
                        Uri uri = Uri.parse(data.getStringExtra("data"));
                        String url = uri.getQueryParameter("url");
                        if (!StringUtil.isEmpty(url)) {
                            url = URL.appendURLParamNoSign(url);
                            String ref = uri.getQueryParameter("ref");
                            if (!StringUtil.isEmpty(ref) && TextUtils.equals(ref, "order")) {
                                if (getActivity() instanceof ActivityFee) {
                                    data = new Intent();
                                    data.putExtra("from_login", true);
                                    getActivity().setResult(Activity.RESULT_OK, data);
                                    IntentLinkHandler.setAuthorLogin(true);
                                    notifyCoverClosed();
                                } else {
                                    FeeOrder order = FeeManager.getInstance().getCurrentOrder();
                                    if (order != null) {
                                        order.startOrder(url, order.getBookKey(), order.getFeeType());
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (resultCode == 2) {
                    FeeOrder order = FeeManager.getInstance().getCurrentOrder();
                    EBK3DownloadManager.getInstance().downloadBook(order.getBookKey());
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    onCoverVisibility(true);
                }
                break;
            case 28672:
                Bundle b = data == null ? null : data.getExtras();
                if (resultCode == Activity.RESULT_OK) {
                    // A login started by startLogin ends here; an OK result without that flag
                    // posts the JavaScript login callback in the data extra after 300 ms, and only
                    // when extras exist.
                    if (isLoginPending) {
                        isLoginPending = false;
                        return;
                    }
                    //登录成功接口回调
                    String jsCallBack = b == null ? "" : b.getString("data");
                    if (b != null) {
                        getHandler().postDelayed(new RefundLogTask(this, jsCallBack), 300);
                    }
                } else {
                    isLoginPending = false;
                }
                break;
            case 8454:
                break;

            }
        } catch (Exception e) {

        }
    }

    private void handlePluginResult(int requestCode, Intent data) {
        switch (requestCode) {
        case 910027:
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String opfinish = bundle.getString("actionName");
                    String isRefreshAction = bundle.getString("Refresh");
                    if ("op_finish".equals(opfinish)) {
                        "1".equals(isRefreshAction);
                    }
                }
            }
            break;
        default:
            break;
        }
    }

    private void updatePageUrl(String url) {
        pageUrl = url;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    /**
     * A null or empty URL keeps the previous currentUrl.
     */
    public void setUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            currentUrl = url;
        }
    }

    /**
     * Parses a JSON action. Only "goUrl" with a non-empty Url acts: NavIndex "-1" opens the URL
     * from the current activity, and any other value goes to openNavUrl. For example
     * {"ActionType":"goUrl","Url":"u"} defaults NavIndex to "0" and calls openNavUrl(u, 0). A
     * non-numeric NavIndex throws, and the catch prints the exception, so openNavUrl never runs.
     */
    final void handleJsAction(String jsAction) {
        if (jsAction != null) {
            try {
                JSONObject jsObject = new JSONObject(jsAction);
                String actionType = jsObject.optString("ActionType", "");
                String url = jsObject.optString("Url", "");
                String navIndex = jsObject.optString("NavIndex", "0");
                if (actionType.equalsIgnoreCase("goUrl") && !TextUtils.isEmpty(url)) {
                    if (navIndex.equalsIgnoreCase("-1")) {
                        Activity currActivity = APP.getCurrActivity();
                        if (currActivity != null) {
                            EntranceLauncher.openUrl(currActivity, url, false);
                        }
                    } else {
                        openNavUrl(url, Integer.parseInt(navIndex));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Marks in the saved state that this fragment had been created and loaded.
        outState.putBoolean(KEY_IS_LOAD, true);
    }

    @Override
    public void onToggle(boolean visible) {
        // Records cover visibility so isCoverShown can report it.
        coverShown = visible;
    }

    public boolean isCoverShown() {
        return coverShown;
    }

    public void onCoverVisibility(boolean visible) {
    }


    public void onLoadingStateChanged(boolean loading) {
    }

    /**
     * An empty url returns before uploadUrl changes. Otherwise uploadUrl becomes the URL with the
     * app parameters appended, then "&" and the signed usr parameters. The album plugin is started
     * with request code 8470, and uploadSelectedImages handles its result.
     */
    public void selectAlbumImages(String url) {
        if (StringUtil.isEmpty(url)) {
            return;
        }
        Map<String, String> paramsMap = new ArrayMap<String, String>();
        paramsMap.put("usr", PluginRely.getUserName());
        PluginRely.addSignParam(paramsMap);
        String getParam = PluginRely.getUrledParamStr(paramsMap, "usr");
        uploadUrl = PluginRely.appendURLParam(url) + "&" + getParam;
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE", 0);
        String class_url = PluginUtil.makePluginUrl("pluginweb_pub_bookstore3", "AlbumFragment");
        PluginRely.startActivityOrFragmentForResult(getActivity(), class_url, bundle, 8470, false);
    }

    private void uploadSelectedImages(int requestCode, int resultCode, Intent data) {
        // Needs an ActivityBase host and an uploadUrl prepared by selectAlbumImages; only request
        // 8470 with result code -1, the value of Activity.RESULT_OK, uploads anything.
        if (!(getActivity() instanceof ActivityBase) || StringUtil.isEmpty(uploadUrl))
            return;

        if (8470 == requestCode && -1 == resultCode && data != null) {
            final ArrayList<String> kvList = data.getStringArrayListExtra("selected_result");
            if (kvList == null || kvList.size() <= 0)
                return;
            int ssize = kvList.size();
            // Each selected path in selected_result is uploaded separately to the same uploadUrl.
            for (int j = 0; j < ssize; j++) {
                PluginRely.uploadIcon((ActivityBase) getActivity(), uploadUrl, kvList.get(j), false);
            }
        }
    }

    @Override
    public boolean canRecyle() {
        return false;
    }

    @Override
    public void onResult(String path, int converImgMaxWidth) {
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("uploadUrl", path);
        bundle.putInt("position", converImgMaxWidth);
        msg.what = 910028;
        msg.setData(bundle);
        getHandler().sendMessage(msg);
    }

    /**
     * Empty here; handleMessage passes URLs from message 8100 to it.
     */
    public void onUrlReceived(String url) {

    }

    /**
     * Empty here; onResume calls it on every resume while loadOnVisible is set.
     */
    public void onVisibleLoad() {

    }

    /**
     * Splits urls on commas and starts a new foreground-priority thread, queuing one
     * MSG_DOWNLOAD_HTML per part with isEnd "1" only on the last. For example "a,b" queues a with
     * "0" and b with "1". Trailing empty parts are dropped by split, so "a," queues only a, marked
     * as the end.
     */
    public void startDownloadHtml(String urls) {
        if (TextUtils.isEmpty(urls)) {
            return;
        }
        String[] splitUrls = urls.split(",");
        downloadThread = new HandlerThread("downloadHtml", Process.THREAD_PRIORITY_FOREGROUND);
        downloadThread.start();
        downloadHandler = new DownloadHtmlHandler(this, downloadThread.getLooper());
        for (int i = 0; i < splitUrls.length; i++) {
            Message msg = Message.obtain();
            msg.what = MSG_DOWNLOAD_HTML;
            Bundle bundle = new Bundle();
            bundle.putString("url", splitUrls[i]);
            bundle.putString("isEnd", i == (splitUrls.length - 1) ? "1" : "0");
            msg.setData(bundle);
            downloadHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        handlePluginResult(resultCode, data);
        uploadSelectedImages(requestCode, resultCode, data);
        super.onFragmentResult(requestCode, resultCode, data);
    }

    @Override
    public int getInputMode() {
        // The window resizes when the soft keyboard opens, so the web content above it stays in
        // view.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
    }

    @Override
    public boolean hasWebView() {
        return true;
    }

    /**
     * Holds the fragment only weakly, so a pending request does not keep a destroyed fragment in
     * memory. An event returns early when the fragment is gone, has no download handler, or
     * already has a retry message queued.
     */
    static class WebFragmentHttpListener implements OnHttpEventListener {
        private WeakReference<WebFragment> webFragment;
        private String pageUrl;
        final Handler handler = new Handler(Looper.getMainLooper());

        public WebFragmentHttpListener(WebFragment fragment, String pageUrl) {
            webFragment = new WeakReference<WebFragment>(fragment);
            this.pageUrl = pageUrl;
        }

        @Override
        public void onHttpEvent(AbsHttpChannel event, int tag, Object param) {
            WebFragment fragment = null;
            if (webFragment == null || (fragment = webFragment.get()) == null || fragment.downloadHandler == null
                    || fragment.downloadHandler.hasMessages(MSG_RETRY_LOAD)) {
                return;
            }
        }
    }

    private void reportStayTime() {
        // Only pages whose currentUrl contains both the mall host and "pca=discovery" are
        // reported.
        if (TextUtils.isEmpty(currentUrl) || !currentUrl.contains("mall.reader.example") || !currentUrl.contains("pca=discovery")) {
            return;
        }

        ArrayMap<String, String> map = new ArrayMap();
        map.put("page_type", "e_reader");
        map.put("cli_res_type", "stay");
        map.put("begintime", String.valueOf(startTime));
        // Stay time is in milliseconds since onCreate; created at elapsed 5000 and destroyed at
        // 65000, it reports "60000".
        map.put("staytime", String.valueOf(SystemClock.elapsedRealtime() - startElapsed));
        BEvent.showEvent(map, true, null);
    }

    @Override
    protected String getKey() {
        return currentUrl;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Returns the key query parameter of currentUrl, for example "42" for a query of key=42. An
     * empty currentUrl gives "", while a missing parameter or a parse failure gives null.
     */
    public String getUrlKey() {

        String key = null;
        if (!TextUtils.isEmpty(currentUrl)) {
            try {
                Uri uri = Uri.parse(currentUrl);
                if (uri != null) {
                    key = uri.getQueryParameter("key");
                }
            } catch (Throwable e) {

            }

        }
        return TextUtils.isEmpty(currentUrl) ? "" : key;
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // The helper sees configuration changes only in multi-window mode.
        if (APP.isInMultiWindowMode) {
            mHelper.onConfigurationChanged(config);
        }
    }

    /**
     * Titles that contain the site domain or are the page-cannot-open or poor-network error titles
     * are skipped, so the toolbar keeps its previous title.
     */
    private void updateTitle() {
        if (showNavIcon && !TextUtils.isEmpty(title)) {
            if (title.contains("reader.example")
                    || title.equals("网页无法打开") || title.startsWith("网络拥堵") || title.startsWith("网络不佳")) {
            } else {
                toolbar.setTitle(title);
            }
        }
    }

    @Override
    public String getEventPageKey() {
        return currentUrl;
    }

    /**
     * This and the JsCallback methods below have empty bodies, so their events are ignored by this
     * fragment.
     */
    @Override
    public void onFinish() {
    }

    @Override
    @VersionCode(10300)
    public void setLabels(SparseArray<String> labels) {
    }

    @Override
    @VersionCode(10300)
    public void setColors(int entryBgColor, int titleBgColor) {
    }

    @Override
    @VersionCode(10700)
    public void onEvent(String pageKey, String serialParams) {
    }

    @Override
    public void onItemsLoaded(List<JavascriptAction.JsActionState> actionStates) {
    }
}
