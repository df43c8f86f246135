/*
 * Base skin that resolves colours and drawables by resource id. It reads them from the skin
 * helper's Resources when there is one, and otherwise from the given context. An id the skin lacks
 * falls back to the context's resources. initVersion changes only the stored skin name.
 */
package com.torbedor.iReader.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.app.APP;

/**
 * 皮肤基类：颜色和图片从当前皮肤的资源中读取
 */
public abstract class AbsTheme implements ITheme {
    protected Context mContext;
    protected String mSkinName;

    public AbsTheme(String skinName, Context context) {
        mSkinName = skinName;
        mContext = context;
    }

    @Override
    public void initVersion(String skinName) {
        // A null name becomes the default skin name, so getSkinName does not return null after
        // initVersion.
        mSkinName = skinName == null ? DEFAULT_SKIN_NAME : skinName;
    }

    public String getSkinName() {
        return mSkinName;
    }

    protected Resources getResources() {
        // With no skin helper, or a helper without Resources, the context's own resources are
        // used.
        Resources res = APP.getSkinHelper() == null ? null : APP.getSkinHelper().getResources();
        return res != null ? res : mContext.getResources();
    }

    @Override
    public int loadColor(int colorId) {
        try {
            // If the skin package lacks this id, the app's own resource is used instead.
            return getResources().getColor(colorId);
        } catch (Resources.NotFoundException e) {
            return mContext.getResources().getColor(colorId);
        }
    }

    @Override
    public Drawable theme(int drawableId) {
        try {
            return getResources().getDrawable(drawableId);
        } catch (Resources.NotFoundException e) {
            return mContext.getResources().getDrawable(drawableId);
        }
    }
}
