/*
 * Provides a fallback share image by decoding a bundled drawable, writing it to a fixed file in
 * the cache directory and returning that path. It returns an empty string when decoding yields
 * nothing usable or when any exception occurs.
 */
package com.torbedor.iReader.Platform.Share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.BM;

public class ShareUtil
{
    /**
     * 分享时，通用的默认图标
     *
     * @return 默认图标
     */
    public static final String getDefaultCoverPath()
    {
        String iconPath = "";
        try
        {
            Bitmap b = BitmapFactory.decodeResource(APP.getResources(), R.drawable.notification_cover);
            if (!BM.isRecycle(b))
            {
                // Every call writes to the same file name, overwriting the previous copy.
                iconPath = PATH.getCacheDir() + "share_" + "DefaultBitmap";
                BM.compress(b, iconPath);
            }
        } catch (Exception e)
        {
            iconPath = "";
        }

        return iconPath;
    }

}
