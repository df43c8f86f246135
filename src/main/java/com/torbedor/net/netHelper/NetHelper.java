/*
 * Runs GET and POST requests through PluginRely and turns each reply into the type named by the
 * callback's generic argument. The get and post overloads resolve that type, then startGet or
 * startPost build the URL or body, attach one network listener and one cache listener, and may
 * show a progress dialog. The listeners call back into parseResponse, postError and hideLoading,
 * and results reach the callback as SuccessTask or ErrorTask on the main-looper handler. The
 * singleton shares isLoading, isDialogShowing and loadingMessage across requests, so setLoading
 * must be called right before the request it should affect.
 */
package com.torbedor.net.netHelper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountRequest;
import com.torbedor.iReader.app.APP;
import com.torbedor.net.HttpChannel.CacheMode;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.read.iReader.plugin.R;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一行代码请求网络, 并且将请求结果转换为 JavaBean, 减少不必要的样板代码
 * 底层使用 IReader 的网络请求框架(NetProxy), 所以有默认加上后续的缓存功能, 如果不需要可以使用 CacheMode 控制
 * <pre>
 *     // 方式1
 *     NetHelper.getInstance().get(url, new NetCallback<JavaBean>() {
 *         public void onSuccess(JavaBean data, boolean isLoadedFormCache) {}
 *         public void onError(NetException e) {}
 *     }, "parm1", "parm2");
 *
 *     // 方式2
 *     NetHelper.getInstance().get(url, new BaseNetCallback<JavaBean>(fragmentPresenter, null) {
 *         public void onSuccess(JavaBean data, boolean isLoadedFormCache) {}
 *     }, "parm1", "parm2");
 *
 *     // 方式3
 *     NetHelper.getInstance().get(url, new BaseNetCallback<JavaBean>(fragmentPresenter, null) {
 *         public void onSuccess(JavaBean data, boolean isLoadedFormCache) {}
 *     });
 *
 * </pre>
 */
@VersionCode(11200)
public final class NetHelper {
    /**
     * Every success and error callback is posted through this handler, so callbacks run on the
     * main thread whichever thread the listener fired on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Set by setLoading and read once per request in startGet or startPost. It is cleared by
     * HideLoadingTask, LoadingDialogListener, showLoadingIfNeeded or an offline NET_ONLY failure.
     */
    volatile boolean isLoading = false;
    private String loadingMessage = "";
    /**
     * Keeps a second request from opening another dialog while one is already shown.
     */
    volatile boolean isDialogShowing = false;
    /**
     * Cached result of getAppVersionCode; 0 means not yet resolved.
     */
    private static int sAppVersionCode = 0;

    /**
     * The holder defers creating the instance until getInstance first runs, and class
     * initialization guarantees it is created once.
     */
    private static final class SingletonHolder {
        private static final NetHelper INSTANCE = new NetHelper();
    }

    public static NetHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private NetHelper() {

    }

    /**
     * 开启加载动画, 需要在调用其他方法之前调用
     */
    public void setLoading(boolean loading, String message) {
        // Must precede get or post, because those copy isLoading when they start; an empty message
        // becomes the default text.
        this.isLoading = loading;
        this.loadingMessage = TextUtils.isEmpty(message) ? "处理中..." : message;
    }

    // #### GET请求 ####
    public <T> PluginRely.HttpChannelContainer get(String url, NetCallback<T> netCallback) {
        // GET defaults to CACHE_THEN_NET, whereas post defaults to NET_ONLY.
        return get(url, netCallback, CacheMode.CACHE_THEN_NET);
    }

    public <T> PluginRely.HttpChannelContainer get(String url, NetCallback<T> netCallback, CacheMode cacheMode) {
        // A single empty key extracts nothing, since extractParams skips empty names, so the
        // parameter map stays empty.
        return get(url, netCallback, cacheMode, "");
    }

    @Deprecated
    public <T> PluginRely.HttpChannelContainer get(String url, NetCallback<T> netCallback, String... parmeKeys) {
        return get(url, netCallback, CacheMode.CACHE_THEN_NET, parmeKeys);
    }

    @Deprecated
    public <T> PluginRely.HttpChannelContainer get(String url, NetCallback<T> netCallback, CacheMode cacheMode, String... parmeKeys) {
        // Extracted keys already have values on the URL, and appendParams skips keys present
        // there, so they are not appended twice.
        Map<String, String> extractParams = extractParams(url, parmeKeys);
        return get(url, netCallback, extractParams, cacheMode);
    }

    public <T> PluginRely.HttpChannelContainer get(String url, NetCallback<T> netCallback, Map<String, String> params) {
        return get(url, netCallback, params, CacheMode.CACHE_THEN_NET);
    }

    public <T> PluginRely.HttpChannelContainer get(String url, NetCallback<T> netCallback, Map<String, String> params, CacheMode cacheMode) {
        // The response type comes from the callback's generic argument. A null callback gives a
        // null type, so parseResponse passes the raw text and postSuccess then drops it.
        Class responseType = netCallback != null ? getResponseType(netCallback.getClass()) : null;
        return startGet(url, netCallback, responseType, cacheMode, params);
    }

    // #### POST请求 ####
    public <T> PluginRely.HttpChannelContainer post(String url, Map<String, String> params, NetCallback<T> netCallback) {
        return post(url, params, netCallback, CacheMode.NET_ONLY);
    }

    public <T> PluginRely.HttpChannelContainer post(String url, Map<String, String> params, NetCallback<T> netCallback, CacheMode cacheMode) {
        Class responseType = netCallback != null ? getResponseType(netCallback.getClass()) : null;
        return startPost(url, params, netCallback, responseType, cacheMode);
    }

    // #### 内部方法 ####

    private <T> PluginRely.HttpChannelContainer startGet(String url, final NetCallback<T> netCallback, final Class responseType, final CacheMode cacheMode, Map<String, String> params) {
        // With no network and NET_ONLY, no request is made: the loading flag is cleared, an error
        // is posted, and the caller gets null instead of a container.
        if (PluginRely.isNetInvalid() && cacheMode == CacheMode.NET_ONLY) {
            isLoading = false;
            postError(netCallback, NetResponse.CODE_NET_ERROR, APP.getString(R.string.network_general_error), false);
            return null;
        }
        // Captured once, so this request's listeners hide the dialog only if this request showed
        // loading, even if setLoading changes later.
        final boolean useLoading = this.isLoading;
        PluginRely.HttpChannelContainer httpChannelContainer;
        PluginRely.IPluginHttpListener httpListener = new GetHttpListener(this, useLoading, responseType, netCallback);
        PluginRely.IPluginHttpCacheListener httpCacheListener = new GetCacheListener(this, responseType, netCallback);
        String builtUrl = buildUrl(url, params);
        // Both listeners share the callback; each result is marked by the isFromCache flag that
        // the listener passes to parseResponse.
        httpChannelContainer = PluginRely.getUrlString(cacheMode.getRequstType(), builtUrl, httpListener, httpCacheListener);
        showLoadingIfNeeded(useLoading, httpChannelContainer);
        return httpChannelContainer;
    }

    private <T> PluginRely.HttpChannelContainer startPost(String url, Map<String, String> params, final NetCallback<T> netCallback, final Class responseType, CacheMode cacheMode) {
        // Same offline NET_ONLY shortcut as startGet.
        if (PluginRely.isNetInvalid() && cacheMode == CacheMode.NET_ONLY) {
            isLoading = false;
            postError(netCallback, NetResponse.CODE_NET_ERROR, APP.getString(R.string.network_general_error), false);
            return null;
        }
        final boolean useLoading = this.isLoading;
        PluginRely.IPluginHttpListener httpListener = new PostHttpListener(this, useLoading, responseType, netCallback);
        PluginRely.IPluginHttpCacheListener httpCacheListener = new PostCacheListener(this, responseType, netCallback);
        try {
            String re_url = appendPluginParams(url);
            // Any mode other than NET_ONLY turns the cache flag on. The parameters go in the
            // encoded body, and only the plugin parameters are added to the URL.
            PluginRely.HttpChannelContainer httpChannelContainer = PluginRely.postUrlString(cacheMode != CacheMode.NET_ONLY, re_url, httpListener, httpCacheListener, buildQueryString(params));
            showLoadingIfNeeded(useLoading, httpChannelContainer);
            return httpChannelContainer;
        } catch (UnsupportedEncodingException e) {
            // On this exception no request is sent and no callback is posted; the caller only
            // receives null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only requests that captured useLoading as true hide the dialog, so a request started without
     * loading does not close a dialog opened for another request.
     */
    void hideLoading(boolean useLoading) {
        if (useLoading) {
            Util.postMainThread(new HideLoadingTask(NetHelper.this));
        }
    }

    private void showLoadingIfNeeded(boolean useLoading, PluginRely.HttpChannelContainer httpChannelContainer) {
        // Without a container, or when the network is gone, no dialog is shown and both flags are
        // reset, so the next setLoading starts clean.
        if (httpChannelContainer == null || PluginRely.isNetInvalid()) {
            isLoading = false;
            isDialogShowing = false;
            return;
        }
        // The dialog listener holds this request's container, so cancelling the dialog cancels
        // only this request.
        if (useLoading && !isDialogShowing) {
            isDialogShowing = true;
            PluginRely.showProgressDialog(loadingMessage, new LoadingDialogListener(this, httpChannelContainer));
        }
    }

    private Map<String, String> extractParams(String url, String[] extractParams) {
        Map<String, String> params = new HashMap<>();
        // The "usr" key is always filled from the current user name, even when the URL has no usr
        // value. Other keys are copied only when both the name and the URL value are non-empty.
        // Example: if the parsed URL holds id=3 and an empty x, keys {id, x, usr} give {id=3,
        // usr=<user name>}.
        Map<String, String> urlParams = Util.convertUrl2Map(url);
        if (extractParams == null || extractParams.length == 0) {
            // 不需要提取参数
            return params;
        }
        for (String extractParam : extractParams) {
            String paramValue = urlParams.get(extractParam);
            if ("usr".equals(extractParam)) {
                // usr 需要特殊处理
                params.put(extractParam, PluginRely.getUserName());
            } else if (!TextUtils.isEmpty(extractParam) && !TextUtils.isEmpty(paramValue)) {
                // 如果需要提取这几个字段, 但是 URL 上又没有相应的值, 忽略这个字段
                params.put(extractParam, paramValue);
            }
        }
        return params;
    }

    private String buildUrl(String url, Map<String, String> extraParams) {
        // Plugin parameters are added first, then the extra map is signed and appended, so
        // signature entries go through the same skip-if-on-URL rule. PluginRely's own parameters
        // are added last.
        String re_url = appendPluginParams(url);
        BaseAccountRequest.signParams(extraParams);
        String result = appendParams(re_url, extraParams);
        result = PluginRely.appendURLParam(result);
        return result;
    }

    private String appendParams(String url, Map<String, String> extraParams) {
        if (extraParams == null || extraParams.size() == 0) {
            return url;
        }
        Map<String, String> urlParams = Util.convertUrl2Map(url);
        StringBuilder sb = new StringBuilder(extraParams.size());

        // A key that already has a non-empty value on the URL is skipped, so the URL value wins.
        // Null keys or values are also skipped, but empty ones are kept.
        for (Map.Entry<String, String> stringStringEntry : extraParams.entrySet()) {
            String key = stringStringEntry.getKey();
            if (urlParams != null && !TextUtils.isEmpty(urlParams.get(key))) {
                // key 已经存在于URL 中, 优先使用 URL 上的, 直接忽略掉
                continue;
            }
            if (key != null && stringStringEntry.getValue() != null) {
                sb.append(key);
                sb.append("=");
                sb.append(URLEncoder.encode(stringStringEntry.getValue()));
                sb.append("&");
            }
        }
        String queryString = sb.toString();
        // If every entry was skipped, the URL is returned unchanged.
        if (queryString.length() < 1) {
            return url;
        }

        queryString = queryString.substring(0, queryString.length() - 1);
        if (url.indexOf('?') >= 0) {
            return url + "&" + queryString;
        } else {
            return url + "?" + queryString;
        }
    }


    private Map<String, String> addSignature(Map<String, String> params, String... extractKeys) {
        // 单独处理 signature
        if (params == null || params.size() == 0 || extractKeys == null || extractKeys.length == 0) {
            return params;
        }
        Map<String, String> signatureParams = new HashMap<>(extractKeys.length);
        for (int i = 0; i < extractKeys.length; i++) {
            signatureParams.put(extractKeys[i], params.get(extractKeys[i]));
        }
        PluginRely.addSignParam(signatureParams);
        params.putAll(signatureParams);
        return params;
    }

    /**
     * Unlike appendParams, this also drops entries with an empty key or value, not only null ones,
     * and the result carries no leading '?'. Example: {a=1, b=""} gives "a=1".
     */
    private String buildQueryString(Map<String, String> params) {
        if (params == null || params.size() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder(10);
        sb.setLength(0);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry == null) {
                continue;
            }
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                sb.append(entry.getKey());
                sb.append("=");
                sb.append(URLEncoder.encode(entry.getValue()));
                sb.append("&");
            }
        }
        String queryString = sb.toString();
        if (queryString.length() < 1) {
            return "";
        }
        queryString = queryString.substring(0, queryString.length() - 1);
        return queryString;
    }

    <T> boolean parseResponse(Object response, Class responseType, NetCallback<T> netCallback, boolean isFromCache) {
        try {
            // A null response becomes the text "null", which fails to parse and leaves
            // CODE_FAILED, so it takes the error path.
            String json = String.valueOf(response);
            NetResponse netResponse = NetResponse.parseObject(json);
            // Example: {"code":0,"body":{"id":1}} is a success and goes to the type branches
            // below; any other code is posted as an error carrying the server's msg.
            if (!netResponse.isSuccess()) {
                // 错误回调
                if (netResponse.code == NetResponse.CODE_LOGIN_EXPIRED) {
                    Account.getInstance().clearUserData();
                }
                postError(netCallback, netResponse.code, netResponse.msg, isFromCache);
            } else {
                // 成功回调
                if (responseType != null) {
                    // String callbacks receive the body text, or "" when the body is missing.
                    if (responseType == String.class) {
                        // 返回 JSON 给客户端自行解析
                        postSuccess(netCallback, netResponse.getBodyString(), isFromCache);
                    } else if (responseType == JSONObject.class && netResponse.bodyObject != null) {
                        // 返回 JSONObject 给客户端自行解析
                        postSuccess(netCallback, netResponse.bodyObject, isFromCache);
                    } else if (responseType == JSONArray.class && netResponse.bodyArray != null) {
                        // 返回 JSONArray 给客户端自行解析
                        postSuccess(netCallback, netResponse.bodyArray, isFromCache);
                    } else {
                        // 返回 JavaBean
                        if (netResponse.bodyObject != null) {
                            // The org.json body is re-serialized and parsed with fastjson into the
                            // resolved class; a conversion failure throws into the catch and is
                            // posted as CODE_EXCEPTION.
                            Object o = JSON.parseObject(netResponse.bodyObject.toString(), responseType);
                            postSuccess(netCallback, o, isFromCache);
                        } else {
                            if (netResponse.bodyArray != null) {
                                // Both of these errors keep the server's code, so on this success
                                // path the callback receives code 0 together with a local message.
                                postError(netCallback, netResponse.code, "返回了数组，请修改调用参数", isFromCache);
                            } else {
                                postError(netCallback, netResponse.code, "返回空，检查调用参数", isFromCache);
                            }
                        }
                    }
                } else {
                    // 不对返回值数据做处理直接继续成功回调
                    postSuccess(netCallback, json, isFromCache);
                }
                // Returns true whenever the server code was success, even when a type mismatch
                // above posted an error. The cache listeners use this to decide whether the cached
                // reply counts as available.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions from parsing or conversion are posted as CODE_EXCEPTION with the
            // exception's message, and the method returns false.
            postError(netCallback, NetResponse.CODE_EXCEPTION, e.getMessage(), isFromCache);
        }
        return false;
    }

    /**
     * 解析到成功的返回数据
     *
     * @param netCallback
     * @param data        看 responseType 类型, string 字符串, JSONObject JSONObject, JSONArray JSONArray, 或者 JavaBean 之类(自己的 javabean)
     * @param <T>
     */
    private <T> void postSuccess(final NetCallback<T> netCallback, Object data, boolean isLoadedFormCache) {
        // A null callback drops the result; otherwise it is queued on the main thread behind any
        // work already posted there.
        if (netCallback == null) {
            return;
        }
        mainHandler.post(new SuccessTask(this, netCallback, data, isLoadedFormCache));
    }

    /**
     * 解析到错误码
     *
     * @param netCallback           回调
     * @param errorCode             错误码
     * @param errorMsg              错误信息
     * @param isCouldProcessHandler 是否来自缓存
     */
    void postError(final NetCallback netCallback, int errorCode, String errorMsg, boolean isCouldProcessHandler) {
        // A null callback drops the error; the last argument is the from-cache flag, stored on the
        // NetException.
        if (netCallback == null) {
            return;
        }
        mainHandler.post(new ErrorTask(this, netCallback, errorCode, errorMsg, isCouldProcessHandler));
    }

    private Class getResponseType(Class clazz) {
        // Index 0 is the callback's own type argument, such as Book in NetCallback<Book>.
        return getGenericType(clazz, 0);
    }

    private Class getGenericType(Class clazz, int genericIndex) {
        Type[] types = clazz.getGenericInterfaces();
        Type type = null;
        boolean instance;

        // Example: for an anonymous new NetCallback<Book>(){}, the first interface is
        // NetCallback<Book>, which yields Book. For new BaseNetCallback<Book>(){}, there is no
        // direct interface, so the generic superclass BaseNetCallback<Book> is used. Only the
        // first interface is examined.
        type = types != null && types.length > 0 ? types[0] : null;
        instance = type instanceof ParameterizedType;
        if (!instance) {
            type = clazz.getGenericSuperclass();
            instance = type instanceof ParameterizedType;
            if (!instance) {
                return null;
            }
        }

        Type[] genericCls = ((ParameterizedType) type).getActualTypeArguments();
        if (genericIndex >= genericCls.length || genericIndex < 0) {
            return null;
        }
        // A type argument that is itself generic, such as List<Book>, or a type variable is not a
        // Class, so null is returned and the whole reply text is delivered.
        instance = genericCls[genericIndex] instanceof Class;
        if (!instance) {
            return null;
        }
        // Object as the argument is treated the same as having no type.
        if (genericCls[genericIndex] == Object.class) {
            return null;
        }
        return (Class) genericCls[genericIndex];
    }

    private static String appendPluginParams(String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        String plugID = "plugin_name=main&plugin_ver=" + getAppVersionCode();
        if (url.contains(plugID)) {
            return url;
        }
        boolean isSignParams = url.indexOf('?') >= 0;
        if (isSignParams) {
            return url + "&" + plugID;
        } else {
            return url + "?" + plugID;
        }
    }

    /**
     * 获取 versionCode
     *
     * @return
     */
    public static int getAppVersionCode() {
        // Resolved lazily: first from the plugin API version, then from the package versionCode.
        // If both fail it stays 0, and the lookup is retried on the next call.
        if (sAppVersionCode <= 0) {
            try {
                sAppVersionCode = PluginRely.getAPIVersion();
            } catch (Exception e) {
                LOG.E("iReader_log", "Could not get versionCode:" + e);
            }
            if (sAppVersionCode <= 0) {
                Context app = PluginRely.getAppContext();
                try {
                    PackageManager packageManager = app.getPackageManager();
                    PackageInfo packageInfo = packageManager.getPackageInfo(app.getPackageName(), 0);
                    sAppVersionCode = packageInfo.versionCode;
                } catch (Exception e) {
                    LOG.E("iReader_log", "Could not get versionCode:" + e);
                }
            }
        }
        return sAppVersionCode;
    }

    @VersionCode(20100)
    public static void showErrorToast(FragmentPresenter presenter, NetException error, String defaultMessage) {
        // A null presenter still shows the toast; only a presenter whose view is detached
        // suppresses it.
        if (presenter != null && !presenter.isViewAttached()) {
            return;
        }
        String errorMsg = error == null ? "" : error.msg;
        // The message comes first from the exception's msg, then from defaultMessage, then from
        // the generic network error string.
        String showMsg = TextUtils.isEmpty(errorMsg) ? (TextUtils.isEmpty(defaultMessage) ? APP.getString(R.string.network_general_error) : defaultMessage) : errorMsg;
        PluginRely.showToast(showMsg);
    }

    @VersionCode(20100)
    public static boolean handleNetException(NetException netException) {
        // A null exception maps to -1, which handleErrorCode does not act on.
        int code = netException == null ? -1 : netException.code;
        return handleErrorCode(code);
    }


    /**
     * code = 50000 -> logout
     */
    @VersionCode(20400)
    public static boolean handleErrorCode(int code) {
        // Only 50000 triggers logout here; every other code, CODE_LOGIN_EXPIRED included, returns
        // false.
        if (code == 50000) {
            logoutOnUiThread();
            return true;
        }
        return false;
    }

    @VersionCode(20400)
    public static void logoutOnUiThread() {
        PluginRely.runOnUiThread(new LogoutTask());
    }

    /**
     * Default callback whose onError shows a toast through showErrorToast, so subclasses only
     * implement onSuccess. getGenericType reads a subclass's type argument through its superclass
     * branch.
     */
    @VersionCode(20100)
    public abstract static class BaseNetCallback<T> implements NetCallback<T> {
        FragmentPresenter presenter;
        String errorMessage;

        public BaseNetCallback() {
            this(null, null);
        }

        public BaseNetCallback(String defaultErrorMessage) {
            this(null, defaultErrorMessage);
        }

        public BaseNetCallback(FragmentPresenter presenter, String defaultErrorMessage) {
            this.presenter = presenter;
            this.errorMessage = defaultErrorMessage;
        }

        @Override
        public void onError(NetException error) {
            NetHelper.showErrorToast(presenter, error, errorMessage);
        }
    }
}
