/*
 * Supplies the Resources used for the reader skin. It returns the application's own resources when
 * the app is not initialised or no non-default skin is configured. Otherwise it keeps one
 * IreaderResource, rebuilding it when the configured skin name changes and updating it when the
 * application configuration changes.
 */
package com.torbedor.iReader.plugin;

import android.content.res.Resources;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.theme.ITheme;

/**
 * 皮肤辅助类
 */
public class SkinHelper {
    /**
     * Holds only IreaderResource instances or null, which keeps the cast in getResources() valid.
     */
    private Resources mResources;// 记住一次皮肤实例

    /**
     * 获取皮肤
     */
    public Resources getResources() {
        // An empty skin name or the default skin name clears the cached instance, so switching
        // back to a custom skin later builds a fresh one.
        if (!APP.isInited()
                || TextUtils.isEmpty(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin)
                || ConfigMgr.getInstance().getGeneralConfig().mReaderSkin.equals(ITheme.DEFAULT_SKIN_NAME)) {// 如果没有设置过皮肤或者设置回默认皮肤
            mResources = null;
            return IreaderApplication.getInstance().getResources();
        } else {
            // 第一次设置皮肤就初始化; 如果当前resources不对也重建.
            if (mResources == null || !ConfigMgr.getInstance().getGeneralConfig().mReaderSkin.equals(((IreaderResource) mResources).getSkinName())) {
                try {
                    mResources = new IreaderResource(
                            IreaderApplication.getInstance().getResources().getAssets(),
                            IreaderApplication.getInstance().getResources().getDisplayMetrics(),
                            IreaderApplication.getInstance().getResources().getConfiguration(),
                            ConfigMgr.getInstance().getGeneralConfig().mReaderSkin);
                } catch (Exception e) {
                    e.printStackTrace();
                    // On construction failure mResources stays as it was, so the next call tries again.
                    return IreaderApplication.getInstance().getResources();
                }
            } else if (IreaderApplication.getInstance().getResources().getConfiguration() != null && !IreaderApplication.getInstance().getResources().getConfiguration().equals(mResources.getConfiguration())) { // 检测配置变更
                try {
                    mResources.updateConfiguration(IreaderApplication.getInstance().getResources().getConfiguration(), IreaderApplication.getInstance().getResources().getDisplayMetrics());
                } catch (Exception e) {
                    e.printStackTrace();
                    return IreaderApplication.getInstance().getResources();
                }
            }

            return mResources;
        }
    }

}
