/*
 * Opens the club player page from a plugin. It builds a plugin fragment URL, carries over the
 * query string of the incoming url extra, and starts the resolved fragment on a transparent
 * window. If nothing resolves, it finishes at once. Resume and stop are forwarded to
 * GuestureActivityManger, and finish slides the page out toward the bottom.
 */
package com.torbedor.iReader.ui.activity;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.ViewWrapper;
import com.torbedor.iReader.ui.view.widget.GuestureActivityManger;
import com.torbedor.read.iReader.plugin.R;

public class ClubPlayerActivity extends ActivityBase {

    public final String paramKey = "id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Color 0 is fully transparent ARGB. A failure here is only logged, and the page still
            // loads.
            getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getWindow().getDecorView().setBackgroundDrawable(null);

        } catch (Throwable e) {
            e.printStackTrace();
        }

        ViewWrapper viewWrapper = new ViewWrapper(this);
        setContentView(viewWrapper);
        ActivityFee.ensureProgressDialog();

        Bundle bundle = getIntent().getExtras();

        String basePathFragment = DyncEnterManager.makePluginUrl("pluginweb_pub_bookstore");
        // Example: an incoming url ending in "?id=5" gives "<plugin
        // base>/ClubPlayerFragment?id=5". Without a query, the bare path is used.
        String url = basePathFragment + "/" + "ClubPlayerFragment";
        if (null != bundle) {
            String originUrl = bundle.getString("url");
            if (!TextUtils.isEmpty(originUrl)) {
                Uri uri = Uri.parse(originUrl);
                String append = uri.getQuery();
                if (!TextUtils.isEmpty(append)) {
                    url = url + "?" + append;
                }
            }

            // The rewritten url replaces the original in the extras passed to the fragment. With
            // no extras, the fragment gets a null bundle and the query-less url.
            bundle.putString("url", url);
        }
        BaseFragment fragment = DyncEnterManager.getFragment(url, bundle);
        if (fragment != null) {
            getCoverFragmentManager().startFragment(fragment, this);
        } else {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        GuestureActivityManger.onStop(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GuestureActivityManger.onResume(this);
    }

    @Override
    protected boolean isEnableGuesture() {
        return false;
    }

    /**
     * finish回调
     */
    @Override
    public void finish() {
        super.finish();

        Util.overridePendingTransition(this, R.anim.anim_none, R.anim.push_bottom_out);
    }
}
