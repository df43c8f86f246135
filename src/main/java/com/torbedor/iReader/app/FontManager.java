/*
 * Sets the number typeface supplied by PluginRely on a Paint or a TextView. It does this either
 * unconditionally or only when the requested name equals FONT_NAME_DING; any other name leaves the
 * current typeface unchanged.
 */
package com.torbedor.iReader.app;

import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.TextView;

import com.torbedor.iReader.plugin.PluginRely;

/**
 * <b>字体管理类</b>
 */
public class FontManager {
    public static final String FONT_NAME_DING = "ding";

    public static FontManager sInstance;

    private FontManager() {
    }

    public static FontManager getInstance() {
        if (sInstance == null) {
            synchronized (FontManager.class) {
                if (sInstance == null) {
                    sInstance = new FontManager();
                }
            }
        }
        return sInstance;
    }

    public void setDingTypeface(Paint paint) {
        if (paint != null) {
            paint.setTypeface(PluginRely.getTypefaceNumber());
        }
    }

    public void setTypeface(Paint paint, String typefaceName) {
        if (paint != null) {
            // TextUtils.equals tolerates null, so a null name simply leaves the paint untouched.
            if (TextUtils.equals(typefaceName, FONT_NAME_DING)) {
                paint.setTypeface(PluginRely.getTypefaceNumber());
            }
        }
    }

    /**
     * Same name rule as the Paint overload, applied to a TextView.
     */
    public void setTypeface(TextView view, String typefaceName) {
        if (TextUtils.equals(typefaceName, FONT_NAME_DING)) {
            view.setTypeface(PluginRely.getTypefaceNumber());
        }
    }

}
