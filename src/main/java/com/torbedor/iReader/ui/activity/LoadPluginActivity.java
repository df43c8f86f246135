/*
 * Shows the plugin-loading screen. A ContentLayout that fills the window becomes the content view,
 * and a new LoadPluginFragment is started inside it through the cover fragment manager. The
 * fragment reads its launch parameters from the intent extras it gets as arguments.
 */
package com.torbedor.iReader.ui.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.LoadPluginFragment;
import com.torbedor.iReader.ui.fragment.base.ContentLayout;

/**
 * 插件加载页：插件未安装时先在这里下载，装好后由LoadPluginPresenter打开插件页并关闭本页
 */
public class LoadPluginActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContentLayout contentLayout = new ContentLayout(this);
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(contentLayout);
        LoadPluginFragment fragment = new LoadPluginFragment();
        // getExtras is null when the intent carries none, and the fragment then gets no arguments.
        fragment.setArguments(getIntent().getExtras());
        getCoverFragmentManager().startFragment(fragment, contentLayout);
    }
}
