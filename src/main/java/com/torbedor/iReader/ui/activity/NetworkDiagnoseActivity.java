/*
 * Shows the network diagnosis screen. A window-filling ContentLayout becomes the content view, and
 * a NetworkDiagnoseFragment is started in it through the cover fragment manager, with the
 * launching intent's extras as its arguments.
 */
package com.torbedor.iReader.ui.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.fragment.NetworkDiagnoseFragment;
import com.torbedor.iReader.ui.fragment.base.ContentLayout;

/**
 * 网络诊断页
 */
public class NetworkDiagnoseActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContentLayout contentLayout = new ContentLayout(this);
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(contentLayout);
        NetworkDiagnoseFragment fragment = NetworkDiagnoseFragment.newInstance();
        // setArguments replaces any Bundle that newInstance may have set with the intent's extras,
        // or with null if there are none.
        fragment.setArguments(getIntent().getExtras());
        getCoverFragmentManager().startFragment(fragment, contentLayout);
    }
}
