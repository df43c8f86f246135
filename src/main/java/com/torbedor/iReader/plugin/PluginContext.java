/*
 * Wraps the host context so that a plugin's assets, resources, theme and classes come from its own
 * APK, while other calls reach the host. setmPluginName must be called first, because it fills the
 * APK, lib and path-info fields that getAssets and getClassLoader read. Assets, Resources, Theme
 * and the class loader are each built on first use and then cached. When building fails, assets
 * and resources fall back to the host's objects, but getClassLoader returns null.
 */
package com.torbedor.iReader.plugin;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.torbedor.iReader.hotfix.Plug_Manifest;

import java.lang.reflect.Method;

public class PluginContext extends ContextWrapper
{
    private AssetManager mAssetManager = null;
    private Resources mResources = null;
    private Resources.Theme mTheme = null;
    public String mPluginName;
    private String mAPKPath;
    private String mLibPath;
    public String mPathInfo;
    public Plug_Manifest mPlug_Manifest;
    private Context mBaseContext;
    /**
     * mClassLoader loads from the plugin APK. classLoader wraps it and is the loader handed to
     * callers.
     */
    private PluginClassLoader mClassLoader = null;
    private ClassLoader classLoader = null;

    public PluginContext(Context base)
    {
        super(base);
        mBaseContext = base;
    }

    public void setmPluginName(String name)
    {
        mPluginName = name;
        mAPKPath = PluginUtil.getAPKPath(name);
        mLibPath = PluginUtil.getLibFileInside(name);
        mPathInfo = PluginUtil.getPathInfo(name);
        AbsPlugin plugin = PluginFactory.createPlugin(name);
        // The manifest comes from a plugin instance that PluginFactory builds from the name.
        mPlug_Manifest = plugin.getPluginMeta();
    }

    public AssetManager getAssets()
    {
        if (mAssetManager == null)
        {
            try
            {
                // The AssetManager is created reflectively and pointed at the plugin APK through
                // addAssetPath. On failure the host assets are returned and nothing is cached, so
                // the next call tries again.
                AssetManager assetManager = AssetManager.class.newInstance();
                Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
                addAssetPath.invoke(assetManager, mAPKPath);
                mAssetManager = assetManager;
            } catch (Exception e)
            {
                e.printStackTrace();
                return mBaseContext.getAssets();
            }
        }
        return mAssetManager;
    }

    public Resources getResources()
    {
        if(mResources == null)
        {
            try
            {
                // Host display metrics and configuration are used, so plugin resources resolve
                // density and configuration the same way the host's do.
                mResources = new Resources(getAssets(), mBaseContext.getResources().getDisplayMetrics(), mBaseContext.getResources().getConfiguration());
            } catch(Exception e)
            {
                e.printStackTrace();
                return mBaseContext.getResources();
            }
        }
        else
        {
            // 设备配置有变化  后更新相关资源
            if(mBaseContext.getResources().getConfiguration()!=null && !mBaseContext.getResources().getConfiguration().equals(mResources.getConfiguration()))
            {
                try
                {
                    // Keeps cached plugin resources in step with the host after a change such as
                    // rotation. If the update fails, the host resources are returned for that call
                    // only.
                    mResources.updateConfiguration( mBaseContext.getResources().getConfiguration(),mBaseContext.getResources().getDisplayMetrics());
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    return mBaseContext.getResources();
                }
            }
        }

        return mResources;
    }

    public Resources.Theme getTheme()
    {
        if (mTheme == null)
        {
            // Created from getResources(). The host theme's attributes
            // are copied in.
            mTheme = getResources().newTheme();
            mTheme.setTo(mBaseContext.getTheme());
        }
        return mTheme;
    }

    public ClassLoader getClassLoader()
    {
        if (classLoader == null)
        {
            try
            {
                // The native library path joins the plugin's inside lib directory and the host's
                // private lib directory with the platform path separator, for example
                // libdir:hostlib.
                String pathSep = System.getProperty("path.separator", ":");
                String lib = mLibPath + pathSep + mBaseContext.getDir("lib", Context.MODE_PRIVATE);
                mClassLoader = new PluginClassLoader(mPluginName, mAPKPath, PluginUtil.getDexCacheParentDirectPath(mPluginName), lib, mPathInfo, mBaseContext.getClassLoader());
                // The wrapper asks the plugin loader first and falls back to the host loader only
                // when it returns null. A ClassNotFoundException from the plugin loader propagates
                // without trying the parent.
                classLoader = new ClassLoader(mBaseContext.getClassLoader())
                {
                    @Override
                    public Class<?> loadClass(String className) throws ClassNotFoundException
                    {
                        Class<?> clazz = mClassLoader.loadClass(className);

                        if (clazz == null)
                        {
                            clazz = getParent().loadClass(className);
                        }
                        if (clazz == null)
                        {
                            throw new ClassNotFoundException(className);
                        }
                        return clazz;
                    }
                };
            } catch (Exception e)
            {
                e.printStackTrace();
                // Returns null rather than the host loader and leaves the cache empty, so a later
                // call retries.
                return null;
            }
        }
        return classLoader;
    }

    public ClassLoader getClassLoaderNoCache()
    {
        try
        {
            String pathSep = System.getProperty("path.separator", ":");
            String lib = mLibPath + pathSep + mBaseContext.getDir("lib", Context.MODE_PRIVATE);
            // Always rebuilds both loaders and overwrites the cached fields, so later
            // getClassLoader calls also return this new loader.
            mClassLoader = new PluginClassLoader(mPluginName, mAPKPath, PluginUtil.getDexCacheParentDirectPath(mPluginName), lib, mPathInfo, mBaseContext.getClassLoader());
            classLoader = new ClassLoader(mBaseContext.getClassLoader())
            {
                @Override
                public Class<?> loadClass(String className) throws ClassNotFoundException
                {
                    Class<?> clazz = mClassLoader.loadClass(className);

                    if (clazz == null)
                    {
                        clazz = getParent().loadClass(className);
                    }
                    if (clazz == null)
                    {
                        throw new ClassNotFoundException(className);
                    }
                    return clazz;
                }
            };
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return classLoader;
    }
}
