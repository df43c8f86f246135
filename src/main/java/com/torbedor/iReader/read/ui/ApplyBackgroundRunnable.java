/*
 * Runs on the activity's handler after DownloadEventListener has resolved a local book path. It
 * records that path, and the file id when one is known, in the activity bundle. If the loading
 * view is still attached, it styles that view from the current render config. It then schedules
 * ShowFragmentRunnable 200 ms later. The fields hold the listener, which gives access to the
 * activity and its serialized path, the resolved path, and the response body that is later passed
 * to the download call.
 */
package com.torbedor.iReader.read.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.widget.LoadingViewInReadPage;
import com.torbedor.read.iReader.plugin.R;

import org.json.JSONObject;

class ApplyBackgroundRunnable implements Runnable {

    final DownloadEventListener parent;
    
    final String path;

    final JSONObject info;

    ApplyBackgroundRunnable(DownloadEventListener d, String s, JSONObject json) {
        parent = d;
        path = s;
        info = json;
    }

    @Override
    public void run()
    {
        parent.activity.bundle.putString(Activity_BookBrowser_TXT.KEY_BOOK_PATH, path);
        // A fileId of -1 means no id was received, and KEY_FILE_ID is then left unset in the
        // bundle.
        if (parent.activity.fileId != -1)
        {
            parent.activity.bundle.putString(Activity_BookBrowser_TXT.KEY_FILE_ID, String.valueOf(parent.activity.fileId));
        }
        // Styling is skipped when the loading view is null or has no parent. downloadRateView is
        // only looked up inside this branch, so the text colour below is set on a view that was
        // just found.
        if (parent.activity.loadingView != null && parent.activity.loadingView.getParent() != null)
        {
            parent.activity.loadingProgress = (LoadingViewInReadPage) parent.activity.loadingView.findViewById(R.id.loading_progress);
            parent.activity.downloadRateView = (TextView) parent.activity.loadingView.findViewById(R.id.download_rate);

            // 设置背景
            ConfigChanger changer = new ConfigChanger();
            if (changer.getRenderConfig().isUseBgImgPath())
            {
                String filepath = changer.getRenderConfig().getBgImgPath();
                // The background image is loaded from the configured path through VolleyLoader and
                // wrapped in a drawable.
                Bitmap img = VolleyLoader.getInstance().get(parent.activity, filepath);

                BitmapDrawable drawable = new BitmapDrawable(img);
                // Themes whose name starts with "theme_read_white" keep the drawable's default
                // single-bitmap drawing. Every other theme tiles the image in both directions,
                // with dithering.
                if (!ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_read_white"))
                {
                    drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    drawable.setDither(true);
                }
                parent.activity.loadingView.setBackgroundDrawable(drawable);
            }
            else
            {
                parent.activity.loadingView.setBackgroundColor(changer.getRenderConfig().getBgColor());
            }
            
            int online_font_color = changer.getRenderConfig().getFontColor();
            // Keeps the font colour's RGB and sets alpha to 127, about half opacity, so the
            // progress text is dimmer than body text. For example, 0xFF333333 becomes 0x7F333333.
            int effect_online_font_color = Color.argb(127, Color.red(online_font_color), Color.green(online_font_color),
                    Color.blue(online_font_color));
            
            parent.activity.downloadRateView.setTextColor(effect_online_font_color);
        }

        parent.activity.getHandler().postDelayed(new ShowFragmentRunnable(this), 200);
    }

}
