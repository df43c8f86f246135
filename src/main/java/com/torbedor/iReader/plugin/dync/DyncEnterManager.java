package com.torbedor.iReader.plugin.dync;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.torbedor.iReader.account.ui.fragment.AccountsAndSafetyFragment;
import com.torbedor.iReader.account.ui.fragment.LoginPcodeFragment;
import com.torbedor.iReader.account.ui.fragment.LoginRegisterFragment;
import com.torbedor.iReader.account.ui.fragment.LoginSetpwdFragment;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.batch.ui.SelectionsFragment;
import com.torbedor.iReader.cloud3.fragment.BookNoteDetailFragment;
import com.torbedor.iReader.hotfix.Plug_Manifest;
import com.torbedor.iReader.module.ModuleManager;
import com.torbedor.iReader.module.idriver.IModule;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginManager;
import com.torbedor.iReader.plugin.PluginWeb;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.activity.ClubPlayerActivity;
import com.torbedor.iReader.ui.fragment.LoadPluginFragment;
import com.torbedor.iReader.ui.fragment.MessageFragment;
import com.torbedor.iReader.ui.fragment.RefundFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.lang.reflect.Method;
import java.net.URI;

public final class DyncEnterManager
{

    // plugin:////要转换到的插件名/页面id
    private static final String SCHEME_PLUGIN = "plugin";

    // 页面 scheme
    private static final String SCHEME_PAGE = "page";

    // Web Page scheme
    private static final String SCHEME_HTTP = "http";

    // Web Page scheme
    private static final String SCHEME_HTTPS = "https";

    public static final String BUNDLE_KEY_NOT_FULLSCREEN = "BUNDLE_KEY_NOT_FULLSCREEN";

    public static final String BUNDLE_KEY_NOT_FULLSCREEN_TITLE = "BUNDLE_KEY_NOT_FULLSCREEN_TITLE";

    public static final String BUNDLE_KEY_ENABLE_GUESTURE = "isEnableGuesture";

    //接受参数，指示在一个新的Activity中打开
    public static final String BUNDLE_KEY_NEW_ACTIVITY = "newActivity";

    public static final String BUNDLE_KEY_SKIP_START_ACTIVITY = "BUNDLE_KEY_SKIP_START_ACTIVITY";

    private static ArrayMap<String, String> sMainPages = new ArrayMap<String, String>();

    static
    {
        sMainPages.put("MessageFragment", MessageFragment.class.getName());
        sMainPages.put("ClubPlayerActivity", ClubPlayerActivity.class.getName());
        sMainPages.put("SelectionsFragment", SelectionsFragment.class.getName());
        sMainPages.put("ActivityFee", ActivityFee.class.getName());
        sMainPages.put("AccountsAndSafetyFragment", AccountsAndSafetyFragment.class.getName());
        sMainPages.put("LoginPcodeFragment", LoginPcodeFragment.class.getName());
        sMainPages.put("LoginSetpwdFragment", LoginSetpwdFragment.class.getName());
        sMainPages.put("LoginRegisterFragment", LoginRegisterFragment.class.getName());
        sMainPages.put("RefundFragment", RefundFragment.class.getName());
        sMainPages.put("BookNoteDetailFragment", BookNoteDetailFragment.class.getName());
    }

    /**
     * Opens without a request code (-1) and with the startWebFragment key left as the caller set
     * it; if it is absent, WebFragment targets are allowed.
     */
    public static boolean startActivityOrFragment(Activity activity, String url, Bundle bundle)
    {
        return startActivityOrFragmentForResult(activity, url, bundle, -1);
    }

    /**
     * Writes startWebFragment into the bundle, overwriting any value the caller had put there. A
     * false value makes the central overload refuse http/https URLs that would land on
     * WebFragment.
     */
    public static boolean startActivityOrFragment(boolean isUseAnim, Activity activity, String url, Bundle bundle, boolean startWebFragment)
    {
        if (bundle == null)
        {
            bundle = new Bundle();
        }
        bundle.putBoolean("startWebFragment", startWebFragment);
        return startActivityOrFragmentForResult(isUseAnim, activity, url, bundle, -1);
    }

    public static boolean startActivityOrFragment(Activity activity, String url, Bundle bundle, boolean startWebFragment)
    {
        return startActivityOrFragment(true, activity, url, bundle, startWebFragment);
    }

    public static boolean startActivityOrFragmentForResult(Activity activity, String url, Bundle bundle, int requestCode)
    {
        return startActivityOrFragmentForResult(true, activity, url, bundle, requestCode, false);
    }

    public static boolean startActivityOrFragmentForResult(boolean isUseAnim, Activity activity, String url, Bundle bundle,
                                                           int requestCode)
    {
        return startActivityOrFragmentForResult(isUseAnim, activity, url, bundle, requestCode, false);
    }

    public static boolean startActivityOrFragmentForResult(boolean isUseAnim, Activity activity, String url, Bundle bundle,
                                                           int requestCode, boolean newActivity)
    {
        if (url.startsWith("plugin://" + "pluginwebdiff_") || url.startsWith("plugin://" + "pluginweb_search"))
            return false;
        boolean bRet = true;
        if (url != null && (url.startsWith(SCHEME_HTTP + "://") || url.startsWith(SCHEME_HTTPS + "://")))
        {
            // 是否直接在外部浏览器打开URL
            boolean bOpeninBrowser = url.toLowerCase().contains("launch=outside");
            // The check lowercases the whole URL, so "Launch=Outside" also matches. In that case
            // the browser result is returned before any bundle defaults are applied or any in-app
            // resolution happens.
            if (bOpeninBrowser)
            {
                return openURLByBrowser(activity, url);
            }
        }

        if (bundle == null)
        {
            bundle = new Bundle();
        }

        // A caller-supplied "url" entry wins; otherwise the URL is stored with all spaces removed,
        // matching the form used for resolution below.
        if (url != null && !bundle.containsKey("url"))
        {
            bundle.putString("url", url.replace(" ", ""));
        }

        // newActivity is only a default: a value the caller already put under this key is kept.
        if (!bundle.containsKey(BUNDLE_KEY_NEW_ACTIVITY))
        {
            bundle.putBoolean(BUNDLE_KEY_NEW_ACTIVITY, newActivity);
        }

        Enter enter = queryEnterFromUrlInner(url.replace(" ", ""), bundle);
        // startWebFragment defaults to true when missing. In either branch, failing to resolve or
        // failing to start returns false.
        if (bundle.getBoolean("startWebFragment", true))
        {
            if (enter == null || !enter.startActivityOrFragmentForResoult(isUseAnim, activity, requestCode))
            {
                bRet = false;
            }
        }
        else
        {
            // 不允许落到 WebFragment
            if (enter == null || enter.mEnterClass == WebFragment.class
                    || !enter.startActivityOrFragmentForResoult(isUseAnim, activity, requestCode))
            {
                bRet = false;
            }
        }
        return bRet;
    }

    public static boolean startActivityOrFragmentForResult(Activity activity, String url, Bundle bundle, int requestCode,
                                                           boolean newActivity)
    {
        return startActivityOrFragmentForResult(true, activity, url, bundle, requestCode, newActivity);
    }

    /**
     * The result turns true once the VIEW intent is built without an exception and, for a non-null
     * activity, started. An exception, such as a malformed URI or no activity to handle it, is
     * printed and leaves the result false.
     */
    private static boolean openURLByBrowser(Activity activity, String url)
    {
        boolean ret = false;
        try
        {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (activity != null)
            {
                activity.startActivity(intent);
            }
            ret = true;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Runs the full plugin, page and web resolution and builds a fragment from the resulting
     * Enter. It returns null when nothing resolves.
     */
    public static BaseFragment getFragment(String url, Bundle bundle)
    {
        if (bundle == null)
        {
            bundle = new Bundle();
        }

        // The url is stored as given, with spaces kept, although resolution itself strips them.
        if (!bundle.containsKey("url"))
        {
            bundle.putString("url", url);
        }

        Enter enter = queryEnterFromUrlInner(url, bundle);
        return enter != null ? enter.makeFragment() : null;
    }

    /**
     * Unlike getFragment, only the plugin path is tried here, so page and http URLs that no plugin
     * claims yield null.
     */
    public static BaseFragment getPluginFragment(String url, Bundle bundle)
    {
        if (bundle == null)
        {
            bundle = new Bundle();
        }

        if (!bundle.containsKey("url"))
        {
            bundle.putString("url", url);
        }

        Enter enter = getPluginEnter(url, bundle);
        return enter != null ? enter.makeFragment() : null;
    }

    /**
     * Turns a plugin URL into an Enter. The plugin id "main" maps straight to a class name from
     * the host app. Any other id yields either a loading page, when the plugin is not installed,
     * or the plugin's own entry class. It returns null when the URL is not a plugin URL, or when
     * the installed plugin cannot give a class.
     */
    public static Enter getPluginEnter(String url, Bundle extra)
    {
        PluginHolder holder = queryPluginFromUrl(url, extra);
        Enter entry = null;
        if (holder != null)
        {
            if ("main".equals(holder.mPluginId))
            {
                entry = makeEnterByClassName(holder.mPageName, holder.bundle);
            }
            else
            {
                // A non-empty extra string parsed from the URL is copied into the caller's bundle
                // under "extra", and a caller-supplied plugin_version overrides the version parsed
                // from the URL.
                if (extra != null && !TextUtils.isEmpty(holder.mExtra))
                {
                    extra.putString("extra", holder.mExtra);
                }

                if (null != extra && extra.containsKey("plugin_version"))
                {
                    holder.mPluginVersion = extra.getInt("plugin_version");
                }
                // With the "newest" marker, the plugin counts as installed only if both the plugin
                // manager and the downloader report it for that version.
                if (holder.mPluginVersion == DyncPluginDownloader.PLUGIN_VER_NEWEST)
                {
                    holder.mIsInstalled = !(!PluginManager.isInstall(holder.mPluginId) || !DyncPluginDownloader.getInstance()
                            .isInstallPlugin(holder.mPluginId, holder.mPluginVersion));
                }
                else
                {
                    // For a concrete version, the installed copy must be at least the requested
                    // one. For example, requesting 3 with 2 installed gives 3 <= 2, which is
                    // false, so the plugin counts as not installed. A plugin listed among the
                    // defaults then gets one attempt to install from assets, and the result of
                    // that attempt decides.
                    holder.mIsInstalled = !(!PluginManager.isInstall(holder.mPluginId) || !(holder.mPluginVersion <= PluginManager
                            .getPluginVersion(holder.mPluginId)));
                    if (!holder.mIsInstalled && PluginManager.getDefaultPlugin().get(holder.mPluginId) != null)
                    {
                        holder.mIsInstalled = ((PluginWeb) PluginFactory.createPlugin(holder.mPluginId)).installAssetPlugin();
                    }
                }

                // For a missing plugin, LoadPluginFragment is opened as a fragment-type entry. It
                // is given the original url, the plugin id and the requested version so it can
                // fetch the plugin and continue.
                if (!holder.mIsInstalled)
                {
                    entry = new Enter();
                    entry.mEnterClass = LoadPluginFragment.class;
                    entry.mEnterType = 2;
                    entry.mBundle = holder.bundle;
                    if (null == entry.mBundle)
                    {
                        entry.mBundle = new Bundle();
                    }
                    if (!entry.mBundle.containsKey("url"))
                    {
                        entry.mBundle.putString("url", url);
                    }
                    entry.mBundle.putString("pluginId", holder.mPluginId);
                    entry.mBundle.putDouble("pluginVersion", holder.mPluginVersion);
                }
                else
                {
                    // Only PluginWeb plugins are handled, and loadDiffPlugin must succeed.
                    // Otherwise entry stays null and the URL does not resolve through this path.
                    AbsPlugin absPlugin = PluginFactory.createPlugin(holder.mPluginId);
                    if (absPlugin instanceof PluginWeb)
                    {
                        PluginWeb web = (PluginWeb) absPlugin;
                        if (PluginManager.loadDiffPlugin(holder.mPluginId))
                        {
                            // For plugins registered as modules, the module object names the entry
                            // class. If the module object is missing, or the plugin is not a
                            // module at all, the plugin manifest maps the page name to a class.
                            if (ModuleManager.instance().isModule(holder.mPluginId))
                            {
                                IModule module = ModuleManager.instance().getModule(holder.mPluginId);
                                if (null != module)
                                {
                                    entry = makeEnterByClassName(module.getEnterName(holder.mPageName), holder.bundle);
                                }
                                else
                                {
                                    Plug_Manifest plgManifest = web.getPluginMeta();
                                    if (plgManifest != null)
                                    {
                                        entry = makeEnterByClassName(plgManifest.getEnterClassName(holder.mPageName), holder.bundle);
                                    }
                                }
                            }
                            else
                            {
                                Plug_Manifest plgManifest = web.getPluginMeta();
                                if (plgManifest != null)
                                {
                                    entry = makeEnterByClassName(plgManifest.getEnterClassName(holder.mPageName), holder.bundle);
                                }
                            }
                        }
                    }
                }
                // The plugin id is recorded on every entry produced for a non-main plugin,
                // including the loading page.
                if (entry != null)
                {
                    entry.mPluginId = holder.mPluginId;
                }
            }
        }
        return entry;
    }

    /**
     * Loads the class through the application class loader and classifies it: 2 for a support
     * Fragment subclass, 1 for an Activity subclass. It leaves mEnterType unset here for anything
     * else. A class that fails to load, for example from a bad name, gives null rather than an
     * Enter.
     */
    private static Enter makeEnterByClassName(String className, Bundle bundle)
    {
        Enter enter = new Enter();
        try
        {
            enter.mEnterClass = IreaderApplication.getInstance().getClassLoader().loadClass(className);
            if (isAssignableFrom(enter.mEnterClass, Fragment.class))
            {
                enter.mEnterType = 2;
            }
            else if (isAssignableFrom(enter.mEnterClass, Activity.class))
            {
                enter.mEnterType = 1;
            }

            enter.mBundle = bundle;
            return enter;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Walks only the superclass chain of calc looking for from, so a match through an implemented
     * interface is not found, and a calc that is itself an interface matches only when it equals
     * from. For example, a fragment class two levels below Fragment matches on the second
     * getSuperclass step.
     */
    private static boolean isAssignableFrom(Class<?> calc, Class<?> from)
    {
        boolean isAssign = false;
        if (calc == from)
        {
            isAssign = true;
        }
        else if (calc == Object.class)
        {
            isAssign = calc.isPrimitive() ? false : true;
        }
        else if (calc.isArray())
        {
            if (calc.isArray() && isAssignableFrom(calc.getComponentType(), from.getComponentType()))
            {
                isAssign = true;
            }
        }
        else if (!calc.isInterface())
        {
            Class<?> targetClass;
            for (targetClass = calc.getSuperclass(); targetClass != null; targetClass = targetClass.getSuperclass())
            {
                if (targetClass == from)
                {
                    isAssign = true;
                    break;
                }
            }
        }
        return isAssign;
    }

    /**
     * The URL parsing lives in PluginConfig inside the pluginweb_pub_config plugin, which must
     * load first. Its static queryPluginFromUrl(String, Bundle) is invoked by reflection, and any
     * failure, including a missing class or method or a wrong return type, is printed and gives
     * null.
     */
    private static PluginHolder queryPluginFromUrl(String url, Bundle extra)
    {
        PluginHolder holder = null;
        try
        {
            if (PluginManager.loadDiffPlugin("pluginweb_pub_config"))
            {
                Class<?> mClass = IreaderApplication.getInstance().getClassLoader()
                        .loadClass("com.torbedor.iReader.plugin.config.PluginConfig");
                Method method = mClass.getDeclaredMethod("queryPluginFromUrl", new Class<?>[]{String.class, Bundle.class});
                holder = (PluginHolder) method.invoke(null, url, extra);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return holder;
    }

    /**
     * 按插件、页面、网页的顺序解析URL对应的入口
     */
    public static Enter queryEnterFromUrlInner(String url, Bundle bundle)
    {
        Enter enter = null;
        if (!STR.isEmpty(url))
        {
            try
            {
                // Spaces are stripped again so callers such as getFragment that pass a raw URL
                // still resolve. URI.create throws on malformed input, and that is caught below,
                // giving null.
                url = url.replace(" ", "");
                URI uri = URI.create(url);
                String scheme = uri.getScheme();

                // The plugin lookup runs for every scheme, so a plugin claim takes precedence even
                // over page and http URLs.
                enter = getPluginEnter(url, bundle);

                // 新版本页面内跳转
                if (enter == null && SCHEME_PAGE.equalsIgnoreCase(scheme))
                {
                    String host = uri.getAuthority();
                    String className = uri.getPath();
                    if (!STR.isEmpty(className))
                    {
                        className = className.substring(1, className.length());
                    }
                    if ("main".equalsIgnoreCase(host) && sMainPages.containsKey(className))
                    {
                        enter = makeEnterByClassName(sMainPages.get(className), bundle);
                    }
                }

                // Any http/https URL that no plugin claimed becomes a WebFragment entry. That is
                // why the caller can only refuse web pages after resolution, by checking the
                // entry's class.
                if (enter == null && (SCHEME_HTTP.equalsIgnoreCase(scheme) || SCHEME_HTTPS.equalsIgnoreCase(scheme)))
                {
                    enter = new Enter();
                    enter.mBundle = bundle;
                    enter.mEnterType = 2;
                    enter.mEnterClass = WebFragment.class;
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return enter;
    }

    /**
     * 生成页面URL
     */
    public static String makePageUrl(String className)
    {
        return SCHEME_PAGE + "://main/" + className;
    }

    /**
     * 生成Plugin URL
     */
    public static String makePluginUrl(String pluginId)
    {
        return SCHEME_PLUGIN + "://" + pluginId;
    }
}
