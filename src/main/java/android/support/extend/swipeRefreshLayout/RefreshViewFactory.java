/*
 * Maps an integer style code to a new refresh-indicator view built with the caller's Context and
 * returned through the IRefreshProgressView interface, so callers pick an indicator without naming
 * its class. Every call constructs a fresh instance and nothing is cached or shared between calls.
 */
package android.support.extend.swipeRefreshLayout;

import android.content.Context;
import android.support.extend.swipeRefreshLayout.callback.IRefreshProgressView;
import android.support.extend.swipeRefreshLayout.view.RefreshBookAnimLayout;
import android.support.extend.swipeRefreshLayout.view.RefreshMaterialImageView;
import android.support.extend.swipeRefreshLayout.view.RefreshMaterialLayout;
import android.support.extend.swipeRefreshLayout.view.RefreshProgressLabelLayout;

public class RefreshViewFactory {
    public static final int REFRESH_STYLE_MATERIAL = 0;
    public static final int REFRESH_STYLE_MATERIAL_LAYOUT = 1;
    public static final int REFRESH_STYLE_PROGRESS_LABLE = 2;
    public static final int REFRESH_STYLE_BOOK_ANIM = 3;//书摊动画

    public static IRefreshProgressView createRefreshView(Context context, int type) {
        IRefreshProgressView refreshProgressView = null;
        switch (type) {
            case REFRESH_STYLE_MATERIAL:
                refreshProgressView = new RefreshMaterialImageView(context);
                break;
            case REFRESH_STYLE_MATERIAL_LAYOUT:
                refreshProgressView = new RefreshMaterialLayout(context);
                break;
            case REFRESH_STYLE_PROGRESS_LABLE:
                refreshProgressView = new RefreshProgressLabelLayout(context);
                break;
            case REFRESH_STYLE_BOOK_ANIM:
                refreshProgressView = new RefreshBookAnimLayout(context);
                break;
            // Any code outside the four constants, such as -1 or 4, falls back to the same view as
            // REFRESH_STYLE_MATERIAL, so the method never returns null.
            default:
                refreshProgressView = new RefreshMaterialImageView(context);
                break;
        }
        return refreshProgressView;
    }
}
