/*
 * Refresh header that adds nothing to RefreshMaterialLayout; all its sizes and callbacks come from
 * the parent class.
 */
package android.support.extend.swipeRefreshLayout.view;

import android.content.Context;

/**
 * 下拉刷新头部：转圈加一行提示文字，内容随头部下移（RefreshMaterialLayout）
 */
public class RefreshProgressLabelLayout extends RefreshMaterialLayout {

    public RefreshProgressLabelLayout(Context context) {
        super(context);
    }
}
