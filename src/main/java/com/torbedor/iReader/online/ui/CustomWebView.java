/*
 * Wraps a NestedWebView with the app's URL rewriting, page-load tracking, progress-dialog control
 * and JavaScript bridge setup. After construction, init must be called with an event listener. It
 * configures the settings and installs a WebViewClient and a WebChromeClient. Their callbacks keep
 * a page-start counter, an error flag and the empty-page flag in step, and report numbered events
 * to that listener. Navigation goes through shouldOverrideUrlLoading, which offers each link to
 * custom handlers, external apps or an optional processor before loading it in place. Per-URL load
 * type and back-button action live in maps keyed by the original URL.
 */
package com.torbedor.iReader.online.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Entrance.ThirdBrowser;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.UserUrlCache;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.dns.DnsManager;
import com.torbedor.iReader.module.proxy.BusinessProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.WebViewCacheManager;
import android.widget.OverScroller;
import com.torbedor.iReader.tools.CollectionUtil;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetTypeUtil;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.net.Utils;

import java.net.URI;
import java.util.HashSet;
import java.util.List;

public class CustomWebView extends NestedWebView {
    /**
     * Load-type values stored in mLoadTypeMap and read by isLoadUrlInCurrentPage and
     * isLoadUrlInNewPage.
     */
    public static final int URL_LOAD_TYPE_CURRENT_PAGE = 0;
    public static final int URL_LOAD_TYPE_NEW_PAGE = 1;
    public static final int URL_LOAD_TYPE_INVALID = -1;
    /**
     * Back-button values stored in mBackButtonActionMap. URL_REMOVE_CURR_PAGE shares the value 1
     * with URL_LOAD_TYPE_NEW_PAGE, but the two live in different maps, so they never collide.
     */
    public static final int URL_BACK_BOOKSHELF = 2;
    public static final int URL_REMOVE_CURR_PAGE = 1;
    /**
     * Schemes the WebView loads itself. canExternalAppHandleUrl returns false for these, so only
     * other schemes are offered to external apps.
     */
    private static final HashSet<String> ACCEPTED_SCHEMES = CollectionUtil.newHashSet(new String[]{
            "about", "data", "file", "http", "https", "inline", "javascript"});
    private int mUrlLoadType = URL_LOAD_TYPE_INVALID;
    /**
     * Keyed by the original URL at the time setUrlLoadType's posted task runs. A URL with no entry
     * counts as a current-page load.
     */
    private ArrayMap<String, Integer> mLoadTypeMap = new ArrayMap<String, Integer>();
    private ArrayMap<String, Integer> mBackButtonActionMap = new ArrayMap<String, Integer>();
    /**
     * Counts pages started but not yet finished, including redirects. It is raised in
     * onPageStarted, lowered in onPageFinished and shouldOverrideUrlLoading, and the progress
     * dialog is hidden when it reaches zero.
     */
    private int mPageStartCount;
    public boolean mIsRefreshCurrentWindow = false;
    private OnWebViewEventListener mEventListener;
    private JavascriptAction mJavascriptAction;
    private boolean mIsNeedShowProgress = true;
    private boolean mIsInDialog = false;
    private boolean mIsHideProgress = true;
    private boolean mEnableJavascriptInterface = true;
    /**
     * Set by onReceivedError or a cancelled progress dialog, and cleared by every loadUrl,
     * loadUrlNoFroce and reload. While set, the received title is replaced with a generic
     * network-error string.
     */
    private boolean mIsErrorPage;
    private ILoadUrlProcesser mLoadProcesser;
    private boolean isCanGoBack = true;
    // 加载空白页面跳过的标志
    private boolean mIsEmptySkip;
    private OnScrollChangedCallback mOnScrollChangedCallback;
    private WebFragment mFragment = null;
    // 上一次加载的url，防止floatview重复的自动收起
    private String mLastUrl;
    private WebViewScrollListener mWebViewScrollListener;
    private boolean mEnableClearHistory;
    private int mCacheMode;
    private OverScroller mScroller;
    private byte[] mPostData;
    /**
     * True once a finished page has been reported as an error or offline. A later dialog cancel
     * then marks the page as an error; a successful finish clears it.
     */
    private boolean mIsShowErrorPage;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Util.disableAccessibility(context);
    }

    public CustomWebView(Context context) {
        super(context);
        Util.disableAccessibility(context);
    }

    /**
     * Passing false keeps the JavaScript action object from being exposed to page scripts when
     * initJavaScript runs.
     */
    public CustomWebView(Context context, boolean enableJavascriptInterface) {
        super(context);
        mEnableJavascriptInterface = enableJavascriptInterface;
        Util.disableAccessibility(context);
    }

    public boolean isCanGoBack() {
        return isCanGoBack;
    }

    public void setIsCanGoBack(boolean isCanGoBack) {
        this.isCanGoBack = isCanGoBack;
    }

    /**
     * One-shot flag: the next onPageFinished clears history and then resets it.
     */
    public void enableChlearHistory() {
        mEnableClearHistory = true;
    }


    public void setShowImage(boolean isShowImage) {
        // Network images are blocked when isShowImage is false; images already cached may still
        // show.
        getSettings().setBlockNetworkImage(!isShowImage);
    }

    public void setInDialog(boolean inDialog) {
        mIsInDialog = inDialog;
    }

    /**
     * Shows the activity's waiting dialog by sending message 3 with a tip string. It is skipped
     * for an online activity not hosted in a dialog, or when progress is disabled. The context
     * must be an ActivityBase, or the casts fail.
     */
    private void showProgress() {
        if ((getContext() instanceof ActivityOnline && !mIsInDialog) || !mIsNeedShowProgress)
            return;

        mIsHideProgress = false;
        ((ActivityBase) getContext()).setDialogListener(new APP.OnDialogEventListener() {

            @Override
            public void onCancel(Object tag) {
                if (mIsShowErrorPage) {
                    mIsErrorPage = true;
                }
                stopLoading();
                ((ActivityBase) getContext()).getHandler().sendEmptyMessage(101);
            }
        }, null);

        Message msg = new Message();
        msg.what = 3;
        msg.obj = getResources().getString(R.string.dealing_tip);

        ((ActivityBase) getContext()).getHandler().sendMessage(msg);
    }

    private void hideProgress() {

        // The flag makes repeated calls (from onPageFinished and onProgressChanged) send the hide
        // message 4 only once per shown dialog.
        if (mIsHideProgress) {
            return;
        }

        mIsHideProgress = true;

        LOG.I("dialog", "WebView hide");
        ((ActivityBase) getContext()).getHandler().sendEmptyMessage(4);
    }

    public void resetEmptySkip() {
        // Marks the view as showing a blank page. onReceivedTitle or onPageFinished with a
        // non-empty title clears it again.
        mIsEmptySkip = true;
    }

    public void setLoadUrlProcesser(ILoadUrlProcesser proc) {
        mLoadProcesser = proc;
    }

    public void setCacheMode(int cacheMode) {
        mCacheMode = cacheMode;
    }

    @Override
    public void loadUrl(String url) {
        try {
            if (STR.isEmpty(url))
                return;
            // initCacheMode is posted to the application handler, so it runs on a later pass of
            // that looper rather than before super.loadUrl below.
            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    initCacheMode();
                }
            });
            // The URL is rewritten in order: DNS fix-up, app parameters appended, user URL
            // resolved, then a final transform. The result is what the WebView loads and later
            // reports as its original URL. Any failure in this chain is swallowed and nothing
            // loads.
            url = Utils.transformUrl(UserUrlCache.resolveUserUrl(URL.appendURLParam(DnsManager.getInstance().getFixedUrl(url))));
            mIsErrorPage = false;
            super.loadUrl(url);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        // 记录postData,刷新的时候需要使用
        mPostData = postData;
        super.postUrl(url, postData);
    }

    /**
     * Works like loadUrl but skips the final transform, and returns without loading when the
     * rewritten URL equals the current original URL. This stops the same page from being reloaded.
     */
    public void loadUrlNoFroce(String url) {
        try {
            if (STR.isEmpty(url))
                return;
            mIsErrorPage = false;
            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    initCacheMode();
                }
            });
            url = URL.appendURLParam(DnsManager.getInstance().getFixedUrl(url));
            url = UserUrlCache.resolveUserUrl(url);
            if (url.equals(getOriginalUrl()))
                return;
            super.loadUrl(url);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void initCacheMode() {
        int cm;
        // mCacheMode 1 prefers the cache, 2 bypasses it, and any other value, including the
        // default 0, picks by network state. For example, when Device.getNetType() returns -1 (no
        // network), cached pages are served first.
        switch (mCacheMode) {
            default:
                // 无网使用优先使用缓存
                cm = (Device.getNetType() == -1) ? WebSettings.LOAD_CACHE_ELSE_NETWORK
                        : WebSettings.LOAD_DEFAULT;
                break;
            case 1:
                cm = WebSettings.LOAD_CACHE_ELSE_NETWORK;
                break;
            case 2:
                cm = WebSettings.LOAD_NO_CACHE;
                break;
        }

        try {
            getSettings().setCacheMode(cm);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean isEmptyLoad() {
        return mIsEmptySkip;
    }

    @Override
    public void reload() {
        mIsErrorPage = false;
        // For a page that was posted, the plain reload is followed by clearing history and posting
        // the saved data again to the original URL. The re-post then stands as the only history
        // entry.
        super.reload();
        if (mPostData != null) {
        	clearHistory();
        	postUrl(getOriginalUrl(), mPostData);
        }
    }

    /**
     * Lets the owner claim a navigation: returning true from processLoadUrl stops
     * shouldOverrideUrlLoading from loading the URL in this view.
     */
    public interface ILoadUrlProcesser {
        public boolean processLoadUrl(CustomWebView webView, String url);
    }

    /**
     * Adapter whose processUrl becomes processLoadUrl by default, so implementers only write
     * processUrl.
     */
    public interface LoadUrlProcesser extends ILoadUrlProcesser {
        boolean processUrl(CustomWebView webView, String url);

        default boolean processLoadUrl(CustomWebView webView, String url) {
            return processUrl(webView, url);
        }
    }

    public void setWebViewScrollListener(WebViewScrollListener l) {
        mWebViewScrollListener = l;
    }

    @SuppressLint("NewApi")
    public void init(OnWebViewEventListener eventListener) {

        mEventListener = eventListener;

        // 华为GMW
        if ("HUAWEI MT1-U06".equalsIgnoreCase(DeviceInfor.mModelNumber)) {
            // A few device model and API-level combinations fall back to software rendering; every
            // other device keeps the default layer type.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)
                && Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        } else if ("Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)
                && Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        mPageStartCount = 0;
        mIsErrorPage = false;

        initJavaScript();

        setScrollBarStyle(SCROLLBARS_INSIDE_OVERLAY);
        setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // A cached response from WebViewCacheManager wins; otherwise the request goes to
                // the network as usual.
                WebResourceResponse response = WebViewCacheManager.shouldInterceptRequest(url);
                return response != null ? response : super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL that the business proxy consumes never reaches the counter or the view's
                // own routing.
                if (ProxyFactory.createProxy(BusinessProxy.class).processUrl(url)) {
                    return true;
                }
                // Decremented here because loading a redirected URL fires another onPageStarted.
                // Without this, the counter would stay above zero and the dialog would never hide.
                // Any negative value is reset in onPageStarted.
                mPageStartCount--;
                return CustomWebView.this.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Clamping keeps extra decrements from an override without a following start from
                // leaving the count below zero.
                if (mPageStartCount < 0) {
                    mPageStartCount = 0;
                }
                mPageStartCount++;
                if (!mIsErrorPage) {
                    showProgress();
                }
                mEventListener.onWebViewEvent(CustomWebView.this, 1, url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // 空白页面跳过,错误页面除外
                String oldTitle = view.getTitle();
                // A blank page, or a finish still titled about:blank on a non-error load, produces
                // no events and leaves the counter and dialog unchanged.
                if ("about:blank".equals(url)
                        || ("about:blank".equals(oldTitle)&&!mIsErrorPage)) {
                    return;
                }

                if (!TextUtils.isEmpty(oldTitle)) {
                    mIsEmptySkip = false;
                }
                mEventListener.onWebViewEvent(CustomWebView.this, 4, oldTitle);
                mPageStartCount--;
                if (!mIsErrorPage) {
                    mIsShowErrorPage = false;
                    mEventListener.onWebViewEvent(CustomWebView.this, 6, url);
                }
                // An error is reported, as event 0 with -1, only once all started pages have
                // finished, or whenever there is no network at all.
                if ((mIsErrorPage && mPageStartCount<=0)||Device.getNetType() == -1) {
                    mEventListener.onWebViewEvent(CustomWebView.this, 0, -1);
                    mIsShowErrorPage = true;
                }
                mEventListener.onWebViewEvent(CustomWebView.this, 3, url);
                super.onPageFinished(view, url);
                // Only the last finishing page in a redirect chain hides the dialog. For example,
                // a start, a redirect and a second start leave the count at 1 after the first
                // finish, so the dialog stays up.
                if (mPageStartCount == 0) {
                    hideProgress();
                }
                if (mEnableClearHistory) {
                    //清空历史记录
                    Handler handler = getHandler();
                    if (handler != null) {
                        // The 500 ms delay lets the WebView settle the just-committed entry before
                        // history is cleared. Without a handler (view not attached), the clear
                        // runs at once.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    clearHistory();
                                } catch (Throwable e) {
                                    LOG.e(e);
                                }
                            }
                        }, 500);
                    } else {
                        clearHistory();
                    }
                    mEnableClearHistory = false;
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                mEventListener.onWebViewEvent(CustomWebView.this, 2, url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                mIsErrorPage = true;

                // 矫正计数
                if (DeviceInfor.mSDKVersion < 14 && (mPageStartCount == 0)) {
                    // On API levels below 14, an error reported with a zero count sets it to 2,
                    // and the step below then brings it to 1. The following onPageFinished takes
                    // it to 0, so the error event and the dialog hide still fire.
                    mPageStartCount = 2;
                }

                if ((DeviceInfor.mSDKVersion < 14 || DeviceInfor.mSDKVersion == 23) && mPageStartCount > 0) {
                    mPageStartCount--;
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress is scaled so that 60 already counts as done: 60 * 5 / 3 = 100. Values
                // above 60 report more than 100. With fewer than two pending starts, the dialog
                // hides early.
                int percent = newProgress * 5 / 3;
                mEventListener.onWebViewEvent(CustomWebView.this, 7, percent);
                if (percent >= 100) {
                    if (mPageStartCount < 2) {
                        hideProgress();
                    }
                }
                LOG.E("LOG", "percent:" + newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {

                // about:blank titles are ignored so a blank placeholder never replaces the real
                // title or clears the empty-page flag.
                if ("about:blank".equals(title)) {
                    return;
                }

                LOG.E("ireader2", "onReceivedTitle:" + title);
                mIsEmptySkip = false;
                if (mIsErrorPage) {
                    title = APP.getString(R.string.network_general_error);
                }
                unregisterDownloadJS();
                mEventListener.onWebViewEvent(CustomWebView.this, 4, title);
                super.onReceivedTitle(view, title);
            }
        });
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every path returns true, so the WebView never navigates by itself. Links with the app's
        // custom scheme or containing hybrid go to ThirdBrowser; links with launch=outside open in
        // the system browser; a parse failure shows a toast.
        try {
            if (url != null && ((url.toLowerCase()).startsWith("zhangyueireaderpro")
                    || (url.toLowerCase()).contains("hybrid"))) {

                Intent intent = new Intent();
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                ThirdBrowser.onNewHandler(this, intent);
                return true;

            } else if (url != null && (url.toLowerCase()).contains("launch=outside")) {
                //url中包含launch字段则使用外部浏览器打开app
                APP.openURLByBrowser(url);
                return true;
            }
        } catch (Exception e) {
            APP.showToast(APP.getString(R.string.need_web_browser));
            return true;
        }

        // Non-web schemes go to an external app when one resolves. If startActivityIfNeeded
        // returns false or throws, the URL falls through to the processor and then to an in-view
        // load.
        if (canExternalAppHandleUrl(url)) {
            Intent intent;
            try {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                if (((ActivityBase) getContext()).startActivityIfNeeded(intent, -1)) {
                    return true;
                }
            } catch (Exception e) {
                LOG.e("第三方协议链接打开失败", e);
            }
        }
        if (mLoadProcesser != null) {
            if (mLoadProcesser.processLoadUrl(this, url)) {
                return true;
            }
        }

        // The client passes this same view, so the load runs through the overridden loadUrl and
        // its URL rewriting. Event 8 is then reported with the URL that was requested.
        view.loadUrl(url);
        mEventListener.onWebViewEvent(this, 8, url);
        return true;
    }

    /**
     * 初始化
     */
    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    protected void initJavaScript() {
        // Configures the settings shared by every page: JavaScript, DOM storage, no saved
        // passwords or form data, and wide viewport with zoom. It turns on an app cache under the
        // app's cache directory limited to 50 * 1024 * 1024 = 52,428,800 bytes. It also removes
        // bridge names the system may inject and, if enabled, exposes mJavascriptAction to
        // scripts.
        getContext();
        WebSettings websetting = getSettings();
        try {
            // 启用javascript
            websetting.setJavaScriptEnabled(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // 设置缓存模式
        websetting.setCacheMode(WebSettings.LOAD_DEFAULT);

        websetting.setDomStorageEnabled(true);
        websetting.setSavePassword(false);
        websetting.setSaveFormData(false);

        // 启动缓存
        websetting.setAppCacheEnabled(true);
        String appCachePath = PATH.getCacheDir();
        websetting.setAppCachePath(appCachePath);
        websetting.setAppCacheMaxSize(50 * 1024 * 1024);

        websetting.setUseWideViewPort(true);

        // 支持缩放
        websetting.setSupportZoom(true);

        // 设置默认大小
        websetting.setTextSize(WebSettings.TextSize.NORMAL);

        // 设置js处理接口
        mJavascriptAction = new JavascriptAction(this, this);

        // 移除系统注入的js接口
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        getSettings().setSavePassword(false);

        if (mEnableJavascriptInterface) {
            addJavascriptInterface(mJavascriptAction, "TorbeDorJS");
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Float-view handling runs only when a fragment with a float view is attached.
        if (getFragment() != null && getFragment().mFloatView != null) {
            String curUrl = getOriginalUrl();
            // The first scroll after a URL change only records the new URL. Scrolling marks the
            // float view as scrolling only when the URL matches the last one seen, so a page
            // switch does not start it.
            if (STR.isEmptyNull(mLastUrl)) {
                mLastUrl = curUrl;
            }
            if (!TextUtils.isEmpty(mLastUrl) && mLastUrl.equals(curUrl)) {
                getFragment().mFloatView.setScrolling(true);
                // The scrolling state is cleared after the float view's own delay. Each scroll
                // event posts another reset task.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getFragment().mFloatView != null)
                            getFragment().mFloatView.setScrolling(false);
                    }
                }, getFragment().mFloatView.getLeftTime());

            } else {
                mLastUrl = curUrl;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public boolean back() {
        // vivo手机断网时不处理返回
        if (NetTypeUtil.isNetworkAvailable() == false && Build.MODEL.indexOf("vivo") != -1) {
            return false;
        }
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    private float lastYScroll;// 滑动之前的y值

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int act = event.getAction();
        switch (act) {
            case MotionEvent.ACTION_DOWN:
                // Only ACTION_DOWN records the base Y, so each move reports the total distance
                // since the finger went down. For example, a down at y=400 and a move to y=350
                // report dy = -50.
                lastYScroll = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // 通知滑动距离
                if (mOnScrollChangedCallback != null) {
                    float dy = event.getY() - lastYScroll;
                    mOnScrollChangedCallback.onScroll(0, (int) dy);
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public String getOriginalUrl() {
        try {
            // Failures are swallowed and turned into an empty string. Callers then treat the page
            // as unknown: isLoadUrlInCurrentPage returns true and the other lookups return false.
            return super.getOriginalUrl();
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 是否是在当前页面加载url
     * <p>
     * 初始化或者是 未设置，或者设置为0，则表示在当前页面加载
     */
    public boolean isLoadUrlInCurrentPage() {

        // With no original URL yet, the page is treated as loading in place.
        if (TextUtils.isEmpty(getOriginalUrl())) {
            return true;
        }

        Integer b = mLoadTypeMap.get(getOriginalUrl());
        return b == null || b == URL_LOAD_TYPE_CURRENT_PAGE;
    }

    /**
     * 在新页面打开
     */
    public boolean isLoadUrlInNewPage() {

        if (TextUtils.isEmpty(getOriginalUrl())) {
            return false;
        }

        Integer b = mLoadTypeMap.get(getOriginalUrl());
        return b != null && URL_LOAD_TYPE_NEW_PAGE == b;
    }

    public boolean isBackBookShelf() {
        if (TextUtils.isEmpty(getOriginalUrl())) {
            return false;
        }
        Integer b = mBackButtonActionMap.get(getOriginalUrl());
        return b != null && URL_BACK_BOOKSHELF == b;
    }

    public boolean isRemoveCurrPage() {
        if (TextUtils.isEmpty(getOriginalUrl())) {
            return false;
        }
        Integer remove = mBackButtonActionMap.get(getOriginalUrl());
        return remove != null && URL_REMOVE_CURR_PAGE == remove;
    }

    /**
     * 根据当前地址设置加载的类型
     */
    public void setUrlLoadType(final int type) {
        // 设置加载的类型
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                String url = getOriginalUrl();
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                mLoadTypeMap.put(url, type);
            }
        });
    }

    /**
     * 设置返回按钮的动作
     */
    public void setUrlBackButtonAction(final int backButtonAction) {
        // Posted like setUrlLoadType, so the action binds to the URL current when the task runs,
        // and an empty URL drops it.
        IreaderApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                String url = getOriginalUrl();
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                mBackButtonActionMap.put(url, backButtonAction);
            }
        });
    }

    public JavascriptAction getJavascriptAction() {
        return mJavascriptAction;
    }

    public void setmIsNeedShowProgress(boolean mIsNeedShowProgress) {
        this.mIsNeedShowProgress = mIsNeedShowProgress;
    }

    /**
     * 判断是否有外部应用能打开该url
     *
     * @param url 外链url
     * @return 第三方应用能否打开
     */
    public boolean canExternalAppHandleUrl(String url) {
        try {
            // A null or empty URL, an accepted web scheme, an intent with no package that no
            // activity resolves, or any parse exception all return false. A URL with no scheme
            // gives a null scheme, which is not in the set, so it goes on to intent parsing.
            if (STR.isEmptyNull(url)) {
                return false;
            }
            URI pageUri = new URI(url);
            if (ACCEPTED_SCHEMES.contains(pageUri.getScheme())) {
                return false;
            }
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            if (intent.getPackage() == null &&
                    APP.getCurrActivity().getPackageManager().resolveActivity(intent, 0) == null) {
                return false;
            }
            return true;
        } catch (Exception e) {
            LOG.e("canExternalAppHandleUrl:", e);
        }
        return false;
    }

    public OnScrollChangedCallback getOnScrollChangedCallback() {
        return mOnScrollChangedCallback;
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback mOnScrollChangedCallback) {
        this.mOnScrollChangedCallback = mOnScrollChangedCallback;
    }

    public WebFragment getFragment() {
        return mFragment;
    }

    public void setFragment(WebFragment mFragment) {
        this.mFragment = mFragment;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        try {
            super.onFocusChanged(focused,direction,previouslyFocusedRect);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Runs after the superclass detach so the lookup happens once the normal detach is done.
        clearScrollContainersListener();
    }

    public void clearScrollContainersListener(){
        try {
            // Reads the view's attach info and its scroll-container list through reflection and
            // removes this view from the list. A missing field returns early, and any reflection
            // failure is swallowed.
            Object mAttachInfo = Util.getField(this, "mAttachInfo");
            if (mAttachInfo == null) {
                return;
            }
            List mScrollContainers = (List) Util.getField(mAttachInfo, "mScrollContainers");
            if (mScrollContainers == null) {
                return;
            }
            for (int i = 0; i < mScrollContainers.size(); i++) {
                if (mScrollContainers.get(i) == this) {
                    mScrollContainers.remove(i);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the scroller is still moving, each frame scrolls to its current Y and invalidates,
        // which calls computeScroll again until the animation ends.
        if (mScroller != null && mScroller.computeScrollOffset()) {
            scrollTo(0, mScroller.getCurrY());
    		invalidate();
        }
    }

    /**
     * The scroller is created lazily on first use and animates from the current position to the
     * top. For example, a scrollY of 1200 starts a scroll with dy = -1200 that ends at 0, with X
     * left unchanged.
     */
    public void smoothScrollToTop() {
        if (mScroller == null) {
            mScroller = new OverScroller(getContext());
        }
        mScroller.startScroll(getScrollX(), getScrollY(), 0, 0 - getScrollY());
        invalidate();
    }

    /**
     * Returns true for any URL; the argument is not read.
     */
    public static boolean needEnableJavascriptInterface(String url) {
        return true;
    }

    public boolean ismEnableJavascriptInterface() {
        return mEnableJavascriptInterface;
    }

    /**
     * Receives vertical drag distances from onTouchEvent; dx is always 0.
     */
    public interface OnScrollChangedCallback {
        void onScroll(int dx, int dy);

    }
}
