/*
 * Builds resources over a skin package when one exists. Before anything else, the constructor
 * swaps the passed AssetManager for a new one pointed at the skin file. It then hands that
 * manager, with the metrics and configuration, to PluginResources. The skin name is only kept for
 * callers to read back.
 */
package com.torbedor.iReader.plugin;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.torbedor.iReader.app.PATH;

import java.io.File;
import java.lang.reflect.Method;

/**
 * 阅读皮肤的资源: 取自 <皮肤目录>/<皮肤名>/zy.skin，皮肤中没有的资源按 PluginResources 的顺序回退
 */
public class IreaderResource extends PluginResources {

    private final String mSkinName;

    public IreaderResource(AssetManager assets, DisplayMetrics metrics, Configuration config, String skinName) {
        super(createSkinAssets(assets, skinName), metrics, config);
        mSkinName = skinName;
    }

    public String getSkinName() {
        return mSkinName;
    }

    public static String getSkinPath(String skinName) {
        // The name is joined directly after the skin directory; for example, skin name night gives
        // that directory followed by night/zy.skin.
        return PATH.getSkinDir() + skinName + "/zy.skin";
    }

    /**
     * 皮肤文件不在或无法载入时用传入的 assets
     */
    private static AssetManager createSkinAssets(AssetManager assets, String skinName) {
        String path = getSkinPath(skinName);
        if (!new File(path).exists()) {
            return assets;
        }
        try {
            AssetManager skinAssets = AssetManager.class.newInstance();
            // addAssetPath is a hidden method, so it is reached by reflection. A returned cookie
            // of 0 means the path was not added, and the given assets are used instead.
            Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
            Object cookie = addAssetPath.invoke(skinAssets, path);
            if (cookie instanceof Integer && (Integer) cookie != 0) {
                return skinAssets;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return assets;
    }
}
