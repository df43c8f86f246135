/*
 * Exposes host-app services to plugins through IPlatform, mostly by forwarding to host singletons
 * such as APP, VolleyLoader, DBAdapter, EBK3DownloadManager, DownloadReceiver and BEvent. An
 * instance may carry a plugin name. When it does, getAPPContext builds one PluginContext per name
 * and caches it in the static mContextMap; isReadyLoad checks that cache and clearPluginContext
 * evicts from it. Local-book search and lookup turn host BookHolder, BookItem and download records
 * into LocalSearchBookInfo objects with a numeric download status. The cover methods return a
 * DrawableCover at once, showing a default bitmap until a cached or downloaded cover replaces it.
 */
package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.vellelor.iReaderFree.BuildConfig;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Entrance.EntranceLauncher;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Plug.IPlatform;
import com.torbedor.iReader.Plug.Search.ClearInvalidBookListener;
import com.torbedor.iReader.Plug.Search.LocalSearchBookInfo;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountEntrance;
import com.torbedor.iReader.account.ui.activity.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.BookHolder;
import com.torbedor.iReader.bookshelf.search.SearchDataManager;
import com.torbedor.iReader.bookshelf.ui.BSUtil;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.ebk3.EBK3DownloadManager;
import com.torbedor.iReader.fileDownload.DownloadReceiver;
import com.torbedor.iReader.fileDownload.IBookDownloadStatusCallback;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.APK;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.SDCARD;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.DrawableCover;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All instances share mContextMap, so two instances with the same plugin name get the same
 * PluginContext.
 */
public class PlatForm implements IPlatform, Serializable
{
    /**
     * With no plugin name, getAPPContext returns the plain host context and isReadyLoad always
     * reports ready.
     */
    public PlatForm()
    {
        mAction = new JavascriptAction(null);
    }

    /**
     * Binds the instance to one plugin, so context, readiness and directory lookups all use this
     * name.
     */
    public PlatForm(String sPlugName)
    {
        mPluginName = sPlugName;
        mAction = new JavascriptAction(null);
    }

    @Override
    public int getAppVersion()
    {
        // Fixed host API level reported to plugins, separate from the version string that
        // getHostVersion returns.
        return 206;
    }

    public boolean isPackageInstalled(String packageName)
    {
        return APK.isInstalled(APP.getAppContext(), packageName);
    }

    public boolean installPackage(String fileName)
    {
        APK.install(APP.getAppContext(), fileName);
        // Returns true whatever APK.install does; the install result is not checked here.
        return true;
    }

    public void sendMessage(int msgID, String msg)
    {
        APP.sendMessage(msgID, msg);
    }

    public void showToast(String msg)
    {
        APP.showToast(msg);
    }

    public String getPlugDir(String name)
    {
        return PluginUtil.getPlugDir(name);
    }

    // [联阅平台接口]获取APP的context
    public Context getAPPContext()
    {
        // Lazily creates one PluginContext per plugin name and reuses it on later calls from any
        // instance.
        if (TextUtils.isEmpty(mPluginName)) { return APP.getAppContext(); }
        PluginContext pictureContext = mContextMap.get(mPluginName);
        if (pictureContext == null)
        {
            // Before the first context for a web plugin is built, the plugin's old files are
            // cleared through PluginWeb.clearOldPlugin.
            if (PluginUtil.isWebPlugin(mPluginName))
            {
                PluginWeb plugin = (PluginWeb) PluginFactory.createPlugin(mPluginName);
                plugin.clearOldPlugin();
            }
            // 首次创建
            pictureContext = new PluginContext(IreaderApplication.getInstance().getAppContext());
            // setmPluginName resolves the APK, lib and path-info locations and reads the manifest,
            // so it must run before the context serves assets or classes.
            pictureContext.setmPluginName(mPluginName);
            mContextMap.put(mPluginName, pictureContext);
        }
        return pictureContext;
    }

    public boolean isReadyLoad()
    {
        // 此插件无需获取Context
        if (TextUtils.isEmpty(mPluginName)) { return true; }

        PluginContext pictureContext = mContextMap.get(mPluginName);

        // Ready only after getAPPContext has cached a context, the plugin APK file exists and the
        // inside lib directory exists.
        return pictureContext != null && FILE.isExist(PluginUtil.getAPKPath(mPluginName)) && FILE.isDirExist(PluginUtil.getLibFileInside(mPluginName));
    }

    public static boolean isReadyLoad(String name)
    {
        // 此插件无需获取Context
        if (TextUtils.isEmpty(name)) { return true; }

        PluginContext pictureContext = mContextMap.get(name);

        // Unlike the instance overload, this checks only the cache and the APK file, not the lib
        // directory.
        return pictureContext != null && FILE.isExist(PluginUtil.getAPKPath(name));
    }

    public void clearPluginContext()
    {
        clearPluginContext(mPluginName);
    }

    public static void clearPluginContext(String name)
    {
        if (TextUtils.isEmpty(name)) { return; }

        // After eviction, the next getAPPContext builds a fresh context and re-reads paths and
        // manifest. An empty name is ignored.
        mContextMap.remove(name);
    }

    public String getPlugDir()
    {
        return getPlugDir(mPluginName);
    }

    public String getPlugLibsDir(String name)
    {
        // The name argument is not used, so every plugin gets the same inside plugin path.
        return PATH.getInsidePluginPath();
    }

    static final String PUBLIC_KEY1 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDNf/Rpgdfom9qA+gxTKiYyKNw6BXjUAtIs9K6sFInwUw7lz+CHpFpRIfaJk4UbhpvkrGPAdqVxw9F2IFARMhbMQAgRf4Qt0h0QuozFzSEIuT2NZ7XtAVnJSKBk+VAUnHSgdZ1RGp7x3YdhW8PF2els9vn+uJ7iFlMlpfzT7r1TXQIDAQAB";
    static final String  PUBLIC_KEY2 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC43ybfty3yUYJylo3daJTH9CCqHp0jQBCoyb81qgo2Pkuczv0xrrn74/vml6w8l1xsU5T2CMPZvuijIA84Rkfp1bD8+8vZLRprCSSwtn+cdObkx45uIBWZj5p/JpTErwXFTNZNhi7MxoxwzpNnBK51tTOyycAeCO421FQXq4C/2wIDAQAB";
    public static final String PUBLIC_KEY3 = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCNmfyIOtU73DFoqN7XHuo9hnBPGVOitnaVf91YNrXwTJLl7pxmRWA0OEd2RWNC/1ajL4Afal4l8kfMMkfLk5ZW884DS6RUiB0rDbvR9B0+3nsEBOfMae7AazP4bj5RlL8SE6trQ/jZqiSa/zHrkAw0viKpIZGB73/4V8GiMITW3QIDAQAB";

    // 在线检索本地访问
    public LocalSearchBookInfo[] searchLocalBook(String filterString)
    {
        SearchDataManager.getInstance().doTextWatch(filterString);
        ArrayList<BookHolder> bookList = SearchDataManager.getInstance().getBooksHoderAndOrderByKeyIndex(filterString);
        // Returns null rather than an empty array when nothing matches. A null holder leaves a
        // null slot at its index.
        LocalSearchBookInfo[] bookInfo = null;
        if (bookList != null && bookList.size() > 0)
        {
            bookInfo = new LocalSearchBookInfo[bookList.size()];
            for (int i = 0; i < bookList.size(); i++)
            {
                BookHolder bookholder = bookList.get(i);
                if (bookholder != null)
                {
                    LocalSearchBookInfo tmpBookInfo = new LocalSearchBookInfo();
                    tmpBookInfo.mID = bookholder.mID;
                    tmpBookInfo.mBookName = bookholder.mBookName;
                    tmpBookInfo.mBookPath = bookholder.mBookPath;
                    tmpBookInfo.mCoverPath = bookholder.mCoverPath;
                    tmpBookInfo.mType = bookholder.mBookType;
                    tmpBookInfo.mBookId = bookholder.mBookId;
                    tmpBookInfo.mBookAuth = bookholder.mAuthor;
                    // Statuses 1, 2 and 3 pass through unchanged. Status 0 and any other value
                    // become 4, the same value getLocalBook gives a book whose file is on disk;
                    // for example, holder status 7 yields 4.
                    switch (bookholder.bookStatus.mStatus)
                    {
                        case 0:
                            tmpBookInfo.mDownloadStatus = 4;
                            break;
                        case 1:
                            tmpBookInfo.mDownloadStatus = 1;
                            break;
                        case 2:
                            tmpBookInfo.mDownloadStatus = 2;
                            break;
                        case 3:
                            tmpBookInfo.mDownloadStatus = 3;
                            break;
                        default:
                            tmpBookInfo.mDownloadStatus = 4;
                            break;
                    }
                    tmpBookInfo.mDownloadPercent = bookholder.bookStatus.mPercent;
                    bookInfo[i] = tmpBookInfo;
                }

            }
        }
        return bookInfo;
    }

    @Override
    public Drawable getLocalBookCover(LocalSearchBookInfo bookInfo)
    {
        // Always returns null. Covers reach plugins only through getCoverDrawable.
        return null;
    }

    //扫描二维码
    public void startCaptureActivity(Fragment fragment)
    {
        BSUtil.onJumpScan(fragment);
    }

    //扫描二维码
    public void startCaptureActivity(Activity activity)
    {
        BSUtil.onJumpScan(activity);
    }

    public Drawable getCoverDrawable(Context context, int defaultID, String name, String filePath, String coverURL)
    {
        // With no file path, the cover is cached as the MD5 of the URL plus .jpg in the cover
        // directory, so the same URL always maps to the same file.
        if(TextUtils.isEmpty(filePath))
        {
            String shortFileName = MD5.getMD5(coverURL);
            filePath = PATH.getCoverDir()+shortFileName+".jpg";
        }
        final String fileapth = filePath;
        // The default bitmap is loaded first because its width and height size both the cache
        // lookup and the download.
        Bitmap bitmapDefault = VolleyLoader.getInstance().get(context, defaultID, mPluginName);
        int wid = bitmapDefault.getWidth();
        int hei = bitmapDefault.getHeight();
        Bitmap bitmap = VolleyLoader.getInstance().getCachedBitmap(fileapth, wid, hei);
        final DrawableCover drawable =  new DrawableCover(context,null,bitmapDefault, bitmap,-1);
        // When BM.isRecycle reports the cached bitmap unusable, the drawable is returned showing
        // the default image, and the download callback sets the cover later.
        if(BM.isRecycle(bitmap))
        {
            VolleyLoader.getInstance().get(coverURL, fileapth, new ImageListener()
            {
                @Override
                public void onErrorResponse(ErrorVolley error)
                {

                }

                @Override
                public void onResponse(ImageContainer response, boolean isImmediate)
                {
                    // The cache-key comparison drops responses that belong to a different file
                    // path.
                    if(!BM.isRecycle(response.mBitmap) && response.mCacheKey.equals(fileapth))
                    {
                        drawable.setCover(response.mBitmap);
                    }
                }
            },wid,hei);
        }
        return drawable;
    }

    /**
     * This overload reuses a DrawableCover passed in and resets its default bitmap. Any other
     * drawable, or null, is replaced with a new DrawableCover.
     */
    public Drawable getCoverDrawable(Context context, int defaultID, String name, String filePath, String coverURL, Drawable drawable, View view)
    {
        if(TextUtils.isEmpty(filePath))
        {
            String shortFileName = MD5.getMD5(coverURL);
            filePath = PATH.getCoverDir()+shortFileName+".jpg";
        }
        Bitmap bitmapDefault = VolleyLoader.getInstance().get(context, defaultID, mPluginName);
        // Unlike the first overload, neither the cache lookup nor the download passes a target
        // size.
        Bitmap bitmap = VolleyLoader.getInstance().getCachedBitmap(filePath);
        final DrawableCover drawableCover;
        if(drawable == null || !(drawable instanceof DrawableCover))
        {
            drawableCover =  new DrawableCover(context,null,bitmapDefault, null,-1);
        }
        else
        {
            drawableCover = (DrawableCover) drawable;
            drawableCover.resetDefaultBitmap(bitmapDefault);
        }
        // The path is stored on the drawable itself. If the drawable is reused for another book
        // before a download ends, the check in onResponse compares against the new path and drops
        // the late response.
        drawableCover.mCoverPath = filePath;
        final DrawableCover finalDrawableCover = drawableCover;
        if(BM.isRecycle(bitmap))
        {
            // On a cache miss, the animation is reset on the view, and the downloaded cover is
            // applied with setCoverAnim. A cache hit goes straight through setCover.
            drawableCover.resetAnim(view);
            VolleyLoader.getInstance().get(coverURL, drawableCover.mCoverPath, new ImageListener()
            {
                @Override
                public void onResponse(ImageContainer response, boolean isImmediate)
                {
                    if(!BM.isRecycle(response.mBitmap) && response.mCacheKey.equals(finalDrawableCover.mCoverPath))
                    {
                        finalDrawableCover.setCoverAnim(response.mBitmap, view);
                    }
                }

                @Override
                public void onErrorResponse(ErrorVolley error)
                {

                }
            });
        }
        else
        {
            drawableCover.setCover(bitmap);
        }
        return drawableCover;
    }

    public void openWebView2Url(String url, int visible, String title)
    {
        // visible is not used. Common parameters are appended to the URL before EntranceLauncher
        // opens it with the title.
        EntranceLauncher.open(appendURLParam(url),title);
    }

    /**
     * Empty body: nothing is opened and the listener is never called.
     */
    public void openLocalBook(LocalSearchBookInfo bookInfo, ClearInvalidBookListener listener)
    {
    }

    public void downloadEbk3(int BookID, String bookFile, int fileSize, String url, boolean mAutoOpen, HashMap<String, Object> bookMap)
    {
        EBK3DownloadManager.getInstance().startTask(BookID, bookFile, fileSize, url, mAutoOpen, bookMap);
    }

    public String appendURLParam(String url)
    {
        return URL.appendURLParam(url);
    }

    /**
     * Looks the book up by database ID first and falls back to a file of that name in the book
     * directory. Returns null when neither a record nor a usable file is found.
     */
    public LocalSearchBookInfo getLocalBook(int bookID, String fileName)
    {
        LocalSearchBookInfo bookInfo = new LocalSearchBookInfo();
        BookItem bookItem = DBAdapter.getInstance().queryBookID(bookID);
        if (bookItem == null)
        {
            // 如果数据库里没有数据，则在sd卡上查询是否有这本书
            if (TextUtils.isEmpty(fileName))
            {
                return null;
            }
            // 查看书籍是否已经下载到sdcard中
            String filePath = PATH.getBookDir() + fileName;
            if (FILE.isExist(filePath))
            {
                // 设置为已经下载好的状态
                bookInfo.mBookPath = filePath;
                // 4 marks a finished download. The name, cover and ID fields keep their
                // LocalSearchBookInfo defaults in this branch.
                bookInfo.mDownloadStatus = 4;
            } else
            {
                // 数据库里和sd卡上都没有这本书籍，返回null
                return null;
            }
        } else
        {
            // 数据库有这本书籍，则从数据库里获取信息
            bookInfo.mBookName = bookItem.mName;
            bookInfo.mBookPath = bookItem.mFile;
            bookInfo.mCoverPath = bookItem.mCoverPath;
            bookInfo.mID = bookItem.mID;
            bookInfo.mType = bookItem.mType;
            bookInfo.mBookId = bookItem.mBookID;
            // Download info, when present, takes precedence over file existence: its percentage
            // and status are copied even if the file is absent.
            DOWNLOAD_INFO info = EBK3DownloadManager.getInstance().getDownloadInfo(bookItem.mFile);
            if (info != null)
            {
                bookInfo.mDownloadPercent = (float) info.mPercentage;
                bookInfo.mDownloadStatus = info.downloadStatus;
            } else
            {
                boolean isExist = FILE.isExist(bookItem.mFile);
                if (isExist)
                {
                    bookInfo.mDownloadStatus = 4;
                } else
                {
                    // A database record with no download info and no file on disk counts as not
                    // found.
                    return null;
                }
            }
        }
        return bookInfo;
    }

    public void invokeJavascriptActionDoCommend(String command)
    {
        // Commands go to the single JavascriptAction created in the constructor.
        mAction.do_command(command);
    }

    public int getDisplayWidth()
    {
        return DeviceInfor.DisplayWidth();
    }

    public int getDisplayHeight()
    {
        return DeviceInfor.DisplayHeight();
    }

    public void setBookDownloadStatusChangedListener(IBookDownloadStatusCallback callback)
    {
        // Registers on the shared DownloadReceiver, so the callback set by the latest caller
        // replaces any earlier one.
        DownloadReceiver.getIntance().setIBookDownloadStatusCallback(callback);
    }

    public void event(String key, int value)
    {
        BEvent.event(key, value);
    }

    public void event(String key, String value)
    {
        BEvent.event(key, value);
    }

    public void event(String id)
    {
        BEvent.event(id);
    }

    public void event(String id, HashMap<String, String> map)
    {
        BEvent.event(id, map);
    }

    public void event(String id, HashMap<String, String> map, boolean isExt)
    {
        BEvent.event(id, map, isExt);
    }

    // 登录接口
    public void login(Fragment fragment, int requestCode)
    {
        // Without a current activity the login screen cannot be started, so the call returns
        // without effect.
        if (APP.getCurrActivity() == null) { return; }
        Intent intent = new Intent(APP.getCurrActivity(), LoginActivity.class);
        intent.putExtra("LauncherBy", AccountEntrance.SEARCH);

        // With a fragment, the result is delivered to that fragment's onActivityResult. Otherwise
        // the current activity receives it under the same requestCode.
        if(fragment == null)
        {
            APP.getCurrActivity().startActivityForResult(intent, requestCode);
        }
        else
        {
            fragment.startActivityForResult(intent, requestCode);
        }
        // The transition is applied to the current activity in both branches, including when a
        // fragment started the login.
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_bottom_in, R.anim.options_panel_out);
    }

    // 判断登录是否成功
    public boolean isLoginSuccess()
    {
        // Success means only that the account holds a token; nothing is checked remotely here.
        return Account.getInstance().hasToken();
    }

    public String getLocalBookSortInfosByFuzzyKey(String fuzzyKey)
    {
        return DBAdapter.getInstance().getBookExtraSortInfosByFuzzyKey(fuzzyKey);
    }

    public boolean isDebug()
    {
        // Only debug builds can return true. They need a dg.dg file in the storage directory whose
        // JSON has huidu equal to "true"; for example, {"huidu":"true"} gives true, and a missing
        // key gives false. JSON parse errors are printed and give false.
        if (BuildConfig.DEBUG)
        {
            try
            {
                File file = new File(SDCARD.getStorageDir() + "dg.dg");
                if (file.exists())
                {
                    String jsondata = Util.readJson(SDCARD.getStorageDir() + "dg.dg");
                    if (TextUtils.isEmpty(jsondata) != true)
                    {
                        JSONObject object = new JSONObject(jsondata.toString());
                        String huidu = object.optString("huidu");
                        if ("true".equals(huidu))
                        {
                            return true;
                        }
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    public String getHostVersion()
    {
        return  Device.APP_UPDATE_VERSION;
    }

    public void openWebView2UrlInNewWeb(String url, final int naviIndex, final String title)
    {
        final String toUrl = appendURLParam(url);
        final Activity act = APP.getCurrActivity();
        // Nothing happens when there is no current activity.
        if (null != act)
        {
            // The URL is finished on the calling thread, and the activity start is posted to the
            // UI thread, so callers need not be on it.
            act.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    APP.clearBookStatus();
                    Intent toNextActivity = new Intent(act, ActivityOnline.class);
                    toNextActivity.putExtra("url", toUrl);
                    toNextActivity.putExtra("naviIndex", naviIndex);
                    toNextActivity.putExtra("rightStr", title);
                    act.startActivityForResult(toNextActivity, 4099);
                    Util.overridePendingTransition(act, R.anim.push_left_in, R.anim.push_left_out);
                }
            });
        }
    }

    /**
     * A plain HashMap with no locking, keyed by plugin name and shared by all instances.
     */
    static HashMap<String, PluginContext> mContextMap = new HashMap<String, PluginContext>();
    private String mPluginName = null;
    private JavascriptAction mAction = null;

}
