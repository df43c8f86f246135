/*
 * Gives plugin code static access to host services. These cover the app context, current activity,
 * display and font helpers, and network state, as well as account state and login pages. They also
 * cover URL parameter and signature helpers, and HTTP GET and POST through HttpChannel. Each
 * request returns a handle that can cancel it, and POST can keep a per-request file cache. There
 * are also image upload, loading and saving, toasts and progress dialogs, page navigation through
 * DyncEnterManager, and adding books to the bookshelf through ReaderPluginBridge. The state this
 * class shares is the last click time, a lazily created main-thread Handler, a cached typeface and
 * two public flags that other pages read and write.
 */
package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Plug.IPlatform;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.account.LoginHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeepLinkHandler;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.FontManager;
import com.torbedor.iReader.app.FontMgr;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.dict.TranslateWordListener;
import com.torbedor.iReader.out.ReaderPluginBridge;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.iReader.voice.AudioPlayEntryUtils;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.iReader.exception.JSONCodeException;
import com.torbedor.net.JSONCacheFile;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.OnUploadEventListener;
import com.torbedor.net.Upload;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宿主提供给插件(及插件化的页面)的接口: 用户、url 参数与签名、网络请求、对话框与提示、页面跳转、书架。
 */
public class PluginRely {

    /**
     * 插件接口使用的服务端地址
     */
    public static String URL_BASE_PHP = "https://api.readerco.example";

    static {
        // The app's servers: see URL.URL_SERVER (only its constants are read here, so URL is not initialised).
        URL_BASE_PHP = System.getProperty(URL.SERVER_PROPERTY, URL.SERVER_DEFAULT);
    }

    /**
     * 书籍详情需要刷新(购买、下载后置位，书籍详情页读取后清除)
     */
    public static boolean mRefreshBookDetail = false;

    /**
     * 视频全屏前的系统 UI 可见性，退出全屏时恢复
     */
    public static int sOriginSystemUiVisibility;

    /**
     * Same value as PluginManager.PLUGIN_BOOKSTORE; used to build URLs of pages inside the
     * bookstore plugin.
     */
    private static final String PLUGIN_BOOKSTORE = "pluginweb_pub_bookstore";

    /**
     * In milliseconds.
     */
    private static final long QUICK_CLICK_INTERVAL = 500;

    /**
     * Time of the last call that was not treated as a quick click.
     */
    private static long sLastClickTime;

    /**
     * Cached after the first non-null lookup; a null result is looked up again on the next call.
     */
    private static Typeface sTypefaceNumber;

    /**
     * Created on first use from a background thread, under the class lock.
     */
    private static Handler sMainHandler;

    // ---------------------------------------------------------------- 回调接口

    public interface IPluginHttpListener {
        /**
         * @param what 0 失败，5 成功(字符串结果)，其他为 AbsHttpChannel 的事件
         */
        void onHttpEvent(int what, Object response, Object... objects);
    }

    /**
     * The boolean result is ignored by both request methods in this class.
     */
    public interface IPluginHttpCacheListener {
        /**
         * @return 缓存可用时为 true
         */
        boolean isCacheAvailable(String readCache, Object... objects);
    }

    /**
     * Receives the cancel event of a progress dialog shown through showProgressDialog.
     */
    public interface IPluginOnDialogEventListener {
        void onCancel(Object content);
    }

    public interface OnChapterLoadListener {
        void onFinish(int downloadType, int reqType, String json, List beanList);

        void onError(Exception e);
    }

    public interface OnLoadBookInfoListener {
        void onFinish(int downloadType, int reqType, String json);

        void onError(Exception e);
    }

    public interface OnDownloadStateChangedListener {
        void onLoadTasker(int bookId, int chapterId);

        void onStart(int bookId, int chapterId);

        void onProgressChanged(int bookId, int chapterId, int percent);

        void onWait(int bookId, int chapterId);

        void onCompleted(int bookId, int chapterId);

        void onCancelFee(int bookId, int chapterId);

        void onError(int bookId, int chapterId, Exception e);

        void onStop(int bookId, int chapterId);
    }

    /**
     * 词典插件提供的查词服务
     */
    public interface IDict {
        void translateWord(String word, TranslateWordListener listener);

        String translateSupportBy();
    }

    /**
     * 一次网络请求，可取消
     */
    public static class HttpChannelContainer {
        /**
         * The underlying request; the handle keeps it only so that cancel can reach it.
         */
        private final AbsHttpChannel mChannel;

        /**
         * Package-private, so plugin code gets handles only from the request methods here.
         */
        HttpChannelContainer(AbsHttpChannel channel) {
            mChannel = channel;
        }

        public void cancel() {
            mChannel.cancel();
        }
    }

    // ---------------------------------------------------------------- 环境

    public static Context getAppContext() {
        return APP.getAppContext();
    }

    public static Activity getCurrActivity() {
        return APP.getCurrActivity();
    }

    /**
     * 插件接口版本
     */
    public static int getAPIVersion() {
        return IPlatform.PLATFORM_VERSION;
    }

    public static String getPlugDir() {
        return PATH.getPluginBaseDir();
    }

    public static int getDisplayWidth() {
        return DeviceInfor.DisplayWidth();
    }

    public static int getDimen(int resId) {
        return APP.getResources().getDimensionPixelSize(resId);
    }

    public static int getStatusBarHeight() {
        Resources res = APP.getResources();
        // Looks up the system dimension by name. An id of 0 means it does not exist, and the
        // height is then 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    /**
     * 数字字体(FontManager.FONT_NAME_DING)，没有时为 null(系统默认字体)
     */
    public static Typeface getTypefaceNumber() {
        if (sTypefaceNumber == null) {
            sTypefaceNumber = FontMgr.getInstance().getTypeface(FontManager.FONT_NAME_DING);
        }
        return sTypefaceNumber;
    }

    public static boolean isNetInvalid() {
        // Device reports -1 when there is no network.
        return Device.getNetType() == -1;
    }

    /**
     * 立即查询的网络类型，没有网络时为 -1
     */
    public static int getNetTypeImmediately() {
        return DeviceInfor.getNetTypeImmediately(APP.getAppContext());
    }

    /**
     * 距上次调用不足 500ms 时为 true
     */
    public static boolean inQuickClick() {
        long now = System.currentTimeMillis();
        // Example: last 1000, now 1300 gives true and leaves last at 1000; now 1600 gives false
        // and sets last to 1600. A clock set backwards makes now smaller than last, which also
        // counts as not quick.
        if (now - sLastClickTime < QUICK_CLICK_INTERVAL && now >= sLastClickTime) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    public static void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs synchronously before this returns; on any other
        // thread it is posted and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // The lock ensures that only one Handler is created even if several threads arrive at
            // once.
            synchronized (PluginRely.class) {
                if (sMainHandler == null) {
                    sMainHandler = new Handler(Looper.getMainLooper());
                }
            }
            sMainHandler.post(runnable);
        }
    }

    /** Text that is not such an object throws JSONException, so callers can report the failure. */
    public static <T> T jsonToObject(String json, Class<T> clazz) throws JSONCodeException, JSONException {
        // Empty or null text returns null instead of throwing.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Parse failures from fastjson come as runtime exceptions and are turned into an
            // org.json JSONException.
            return JSON.parseObject(json, clazz);
        } catch (RuntimeException e) {
            // String.valueOf makes a null message become the text "null" instead of a null
            // message.
            throw new JSONException(String.valueOf(e.getMessage()));
        }
    }

    // ---------------------------------------------------------------- 用户

    public static String getUserName() {
        return Account.getInstance().getUserName();
    }

    public static boolean isLoginSuccess() {
        return Account.getInstance().hasToken();
    }

    /**
     * 已有注册账号(不是设备生成的临时账号)
     */
    public static boolean isZyAccount() {
        return Account.getInstance().hasAccount();
    }

    public static String getNickName() {
        return Account.getInstance().getUserNick();
    }

    /**
     * 未登录用户的花名(注册临时账号时服务端下发)
     */
    public static String getUnloginFlowerName() {
        // Empty string when no name has been stored.
        return SPHelper.getInstance().getString("unloginFlowerName", "");
    }

    public static void login(Activity activity) {
        LoginHelper.login(activity);
    }

    /**
     * 登录失效: 打开验证码登录页(类型1: 验证码登录, 再设置密码)
     */
    public static void handleLoginInvalid() {
        Bundle bundle = new Bundle();
        // Selects the code-login page variant described above.
        bundle.putInt("pcodeFragmentType", 1);
        // Asks the router to open the login page in a new activity.
        bundle.putBoolean(DyncEnterManager.BUNDLE_KEY_NEW_ACTIVITY, true);
        startActivityOrFragment(getCurrActivity(), PluginUtil.makePageUrl("LoginPcodeFragment"), bundle);
    }

    public static void cancelAllAutoOrder() {
        FeeManager.clearAutoOrder();
    }

    // ---------------------------------------------------------------- url 参数与签名

    public static String appendURLParam(String url) {
        return URL.appendURLParam(url);
    }

    public static String appendURLParamWithSign(String url, String... keys) {
        return URL.appendURLParamWithSign(url, keys);
    }

    /**
     * 加时间戳和签名
     */
    public static void addSignParam(Map<String, String> params) {
        AccountHandler.addSignParam(params);
    }

    /**
     * 把参数拼成 k=v&k=v(值做 url 编码)，略去 excludeKeys(已在 url 中的参数)和空值
     */
    public static String getUrledParamStr(Map<String, String> params, String... excludeKeys) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        // Passing an explicit null array means nothing is excluded.
        List<String> excludes = excludeKeys == null ? null : Arrays.asList(excludeKeys);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            // Example: {a:"x y", b:null, sign:"s"} with excluded "sign" gives "a=x+y", because
            // URLEncoder writes a space as "+". Pair order follows the map's own iteration order.
            if (TextUtils.isEmpty(key) || value == null || (excludes != null && excludes.contains(key))) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            try {
                sb.append(key).append('=').append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch only appends
                // the raw value if that ever fails.
                sb.append(key).append('=').append(value);
            }
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- 网络

    /**
     * GET 请求字符串
     *
     * @param requestType HttpChannel.CacheMode 的序号
     */
    public static HttpChannelContainer getUrlString(int requestType, String url, final IPluginHttpListener listener,
                                                    final IPluginHttpCacheListener cacheListener) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int eventType, Object data) {
                // Event 12 carries the cached text. It goes only to cacheListener and is never
                // forwarded to listener.
                if (eventType == 12) {
                    if (cacheListener != null && data instanceof String) {
                        cacheListener.isCacheAvailable((String) data);
                    }
                    return;
                }
                if (listener != null) {
                    listener.onHttpEvent(eventType, data);
                }
            }
        });
        channel.getUrlString(url, requestType, 1);
        return new HttpChannelContainer(channel);
    }

    /**
     * POST 请求字符串。useCache 时先把上次同一请求的应答交给 cacheListener，成功的应答存为缓存。
     */
    public static HttpChannelContainer postUrlString(boolean useCache, String url, final IPluginHttpListener listener,
                                                     IPluginHttpCacheListener cacheListener, String body) throws UnsupportedEncodingException {
        // A null body is sent as an empty body and takes part in the cache key as "".
        final String postBody = body == null ? "" : body;
        // The cache key is the URL plus the body, so the same URL with bodies "p=1" and "p=2" gets
        // two separate cache entries.
        final JSONCacheFile cache = useCache ? new JSONCacheFile(url + postBody) : null;
        // A cached answer is delivered synchronously, before the network request starts, so the
        // caller can show it immediately.
        if (cache != null && cacheListener != null && cache.exists()) {
            String cached = cache.load();
            if (!TextUtils.isEmpty(cached)) {
                cacheListener.isCacheAvailable(cached);
            }
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int eventType, Object data) {
                // Only successful string responses (event 5) replace the cache; failures keep the
                // previous entry.
                if (eventType == 5 && cache != null && data instanceof String) {
                    cache.save((String) data);
                }
                if (listener != null) {
                    listener.onHttpEvent(eventType, data);
                }
            }
        });
        // The body is encoded as UTF-8, which is why the method declares
        // UnsupportedEncodingException.
        channel.getUrlString(url, postBody.getBytes("UTF-8"));
        return new HttpChannelContainer(channel);
    }

    /**
     * 上传图片文件到 url(表单字段 upfile)
     */
    public static void uploadIcon(Activity activity, String url, String filePath, boolean deleteOnFinished) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
            return;
        }
        final Upload upload = new Upload();
        upload.init(filePath, url, "upfile", deleteOnFinished);
        upload.setOnUploadEventListener(new OnUploadEventListener() {
            @Override
            public void onUploadEvent(int event, Object arg) {
                // Event 0 shows its argument as a toast; all other upload events are ignored.
                if (event == 0) {
                    APP.showToast(String.valueOf(arg));
                }
            }
        });
        upload.start();
    }

    /**
     * 网络图片的本地缓存路径(按 url 的 hashCode)
     */
    public static String getDownloadFullIconPathHashCode(String url) {
        return PATH.getCover(url);
    }

    public static void loadImage(final ImageView view, final String url, int width, int height, Bitmap.Config config) {
        if (view == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Tagging the view with the URL lets a late response for an older URL be dropped after the
        // view was reused.
        view.setTag(url);
        VolleyLoader.getInstance().get(url, getDownloadFullIconPathHashCode(url), new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                // The bitmap is set only if it is present, not recycled, and the view is still
                // tagged with this URL.
                if (response.mBitmap != null && !response.mBitmap.isRecycled() && url.equals(view.getTag())) {
                    view.setImageBitmap(response.mBitmap);
                }
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
            }
        }, width, height);
    }

    public static boolean saveImageToSysAlbum(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        // The image title is the current time in milliseconds. insertImage returns null on
        // failure, which becomes false here.
        String uri = MediaStore.Images.Media.insertImage(APP.getAppContext().getContentResolver(), bitmap,
                String.valueOf(System.currentTimeMillis()), "");
        return uri != null;
    }

    // ---------------------------------------------------------------- 对话框与提示

    public static void showToast(String msg) {
        APP.showToast(msg);
    }

    public static void showToast(int resId) {
        APP.showToast(resId);
    }

    public static void showProgressDialog(String tips) {
        APP.showProgressDialog(tips);
    }

    public static void showProgressDialog(String tips, final IPluginOnDialogEventListener listener) {
        // A null listener is passed on as a null callback, so the dialog has no cancel handler.
        APP.showProgressDialog(tips, listener == null ? null : new APP.CancelCallback() {
            @Override
            public void onCancel(Object param) {
                listener.onCancel(param);
            }
        });
    }

    public static void hideProgressDialog() {
        APP.hideProgressDialog();
    }

    // ---------------------------------------------------------------- 页面

    public static boolean startActivityOrFragment(Activity activity, String url, Bundle bundle) {
        return DyncEnterManager.startActivityOrFragment(activity, url, bundle);
    }

    public static boolean startActivityOrFragmentForResult(Activity activity, String url, Bundle bundle, int requestCode,
                                                           boolean newActivity) {
        return DyncEnterManager.startActivityOrFragmentForResult(activity, url, bundle, requestCode, newActivity);
    }

    /**
     * 在 fragment 所在页面打开网页
     */
    public static boolean startWebFragment(Fragment fragment, String url) {
        if (fragment == null) {
            return false;
        }
        // Opens in the fragment's activity, without extra parameters.
        return DyncEnterManager.startActivityOrFragment(fragment.getActivity(), url, null);
    }

    public static void setGuestureEnable(boolean enable) {
        APP.setEnableGestrueScroll(enable);
    }

    public static void exitSdk() {
        APP.onAppExit();
    }

    public static void addViewAudioPlayEntry(PlayTrendsView view, Fragment owner) {
        AudioPlayEntryUtils.addView(view);
    }

    public static void removeViewAudioPlayEntry(PlayTrendsView view) {
        AudioPlayEntryUtils.removeView(view);
    }

    /**
     * 打开书城搜索，带上关键字
     */
    public static void jumpToSearchResult(String keyWord) {
        Bundle bundle = new Bundle();
        bundle.putString("keyWord", keyWord);
        // Goes through launchSearchPlugin, which adds the source value to the bundle and falls
        // back to the plugin download page when needed.
        PluginFactory.launchSearchPlugin(getCurrActivity(), bundle, 3);
    }

    public static void jumpSetting() {
        Activity activity = getCurrActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        // The settings page is addressed by class name as a string, so this code needs no direct
        // reference to that class.
        intent.setClassName(activity, "com.torbedor.iReader.setting.ui.ActivityMySetting");
        activity.startActivity(intent);
    }

    public static void jumpReadReport(String url) {
        if (!TextUtils.isEmpty(url)) {
            startActivityOrFragment(getCurrActivity(), url, null);
        }
    }

    /**
     * 书友圈中本书的想法列表(书城插件页面 FeelingListFragment)
     */
    public static void jumpFeelingLists(Activity activity, String circleId, String bookId, String bookName) {
        Bundle bundle = new Bundle();
        bundle.putString("circleId", circleId);
        bundle.putString("bookId", bookId);
        bundle.putString("bookName", bookName);
        startActivityOrFragment(activity, PluginUtil.makePluginUrl(PLUGIN_BOOKSTORE, "FeelingListFragment"), bundle);
    }

    /**
     * 编辑批注(书城插件页面 PublisherFragment)。结果带 publisherId、publisherContent、publisherNoChange。
     * 从阅读页打开时在新的 Activity 中打开，结果由阅读页的 onActivityResult 收到；否则盖在当前页面上，结果回到该页面。
     */
    public static void jumpPublisherAnnotation(String id, String content, String summary, int requestCode, boolean fromReader) {
        Bundle bundle = new Bundle();
        bundle.putString("publisherId", id);
        bundle.putString("publisherContent", content);
        bundle.putString("summary", summary);
        bundle.putBoolean("fromReader", fromReader);
        // fromReader is also passed as the newActivity flag, which gives the two cases described
        // above.
        startActivityOrFragmentForResult(getCurrActivity(), PluginUtil.makePluginUrl(PLUGIN_BOOKSTORE, "PublisherFragment"),
                bundle, requestCode, fromReader);
    }

    /**
     * 打开在线书阅读
     */
    public static boolean openBookByBookId(int bookId) {
        // Example: bookId 123 gives "<first scheme>://open/reading?bookid=123". The result is true
        // when the deep-link handler resolves it to a type other than RESULT_NONE.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(DeepLinkHandler.SCHEMES[0] + "://open/reading?bookid=" + bookId));
        return DeepLinkHandler.resolveDeepLinkType(intent) != DeepLinkHandler.RESULT_NONE;
    }

    // ---------------------------------------------------------------- 书架

    /**
     * 电子书加入书架
     */
    public static void addToBookShelf(int bookId) {
        if (bookId > 0) {
            // 24 is the book type used for e-books here and as the default below.
            ReaderPluginBridge.addToBookShelf(bookId, 24);
        }
    }

    /**
     * 网页的加入书架: bookId 无效时从 json(或其 Data)取 bookId 和 type
     */
    public static void addToBookShelf(int bookId, String json) {
        // Stays 24 when the JSON gives no type or cannot be parsed.
        int type = 24;
        try {
            // Catching Exception also covers null or invalid text, which makes the constructor
            // throw; bookId then keeps its passed value.
            JSONObject jo = new JSONObject(json);
            // When a "Data" object exists, every field is read from it instead of the top level.
            JSONObject data = jo.optJSONObject("Data");
            if (data != null) {
                jo = data;
            }
            if (bookId <= 0) {
                // Tries "bookId", then "BookId", then -1. Example:
                // {"Data":{"BookId":55,"bookType":3}} with bookId 0 gives book 55 of type 3.
                bookId = jo.optInt("bookId", jo.optInt("BookId", -1));
            }
            // The type is read from the JSON even when a valid bookId was passed in.
            type = jo.optInt("type", jo.optInt("bookType", 24));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bookId > 0) {
            ReaderPluginBridge.addToBookShelf(bookId, type);
        }
    }

    /**
     * 有声书或专辑加入书架: type、albumId
     */
    public static void add2Bookshelf(HashMap<String, String> bookInfo) {
        if (bookInfo == null) {
            return;
        }
        try {
            // A missing key gives null, and Integer.parseInt(null) throws NumberFormatException,
            // so the book is not added.
            int albumId = Integer.parseInt(bookInfo.get("albumId"));
            int type = Integer.parseInt(bookInfo.get("type"));
            // Only the album id is checked; any parsed type is passed through as given.
            if (albumId > 0) {
                ReaderPluginBridge.addToBookShelf(albumId, type);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
