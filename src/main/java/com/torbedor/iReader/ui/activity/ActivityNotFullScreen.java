/*
 * Hosts one fragment, resolved from the intent's url extra, in a bottom-anchored window with a
 * close button and a title bar whose top margin follows the screen size. beforeOnCreate resolves
 * the fragment and title into fields and finishes the activity when none is found. onCreate then
 * inflates the layout and starts that fragment in the container. A later intent goes through the
 * same resolution and starts its fragment through the cover fragment manager. Web fragments get
 * their title, pull and immersive options defaulted off before they start, and finish slides the
 * page out downward.
 */
package com.torbedor.iReader.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.read.iReader.plugin.R;

public class ActivityNotFullScreen extends ActivityBase {

    /**
     * Set by shouldBlockIntent. onCreate starts whatever this holds, and clearCurrActivity adjusts
     * its arguments.
     */
    private BaseFragment fragment;
    protected ViewGroup containerView;

    private TextView titleNameView;
    /**
     * Read from the BUNDLE_KEY_NOT_FULLSCREEN_TITLE extra. onCreate displays it; a later intent
     * only updates the field.
     */
    private String title;
    private View titleBar;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.not_fullscreen);

        findViewById(R.id.root_view).setBackgroundColor(getResources().getColor(R.color.transparent));
        titleBar = findViewById(R.id.rl_title);
        titleNameView = (TextView) findViewById(R.id.rl_title_name);
        titleNameView.setText(title);
        containerView = (ViewGroup) findViewById(R.id.view_container);

        // fragment was set before onCreate. A failure to start it is handed to
        // CrashHandler.throwCustomCrash.
        try {
            getCoverFragmentManager().startFragment(fragment, containerView);
        } catch (Exception e) {
            CrashHandler.throwCustomCrash(e);
        }

        findViewById(R.id.rl_title_close).setOnClickListener(new NotFullScreenCloseListener(this));
        // false because the view has not been laid out yet, so editing its existing params object
        // in place is enough for the first layout pass.
        updateTitleMargin(false);
        ensureProgressDialog();

        // The window fills the screen with gravity bottom, and setFinishOnTouchOutside(false)
        // keeps outside touches from closing it.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        setFinishOnTouchOutside(false);
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean isBaseProcessed = false;
        switch (msg.what) {
            case 920009:
                isBaseProcessed = true;
                finish();
                break;

            default:
                break;
        }

        if (!isBaseProcessed) {
            return super.handleMessage(msg);
        } else {
            return true;
        }
    }

    /**
     * Multi-window mode uses a fixed 100dip margin. Otherwise the two-step comparison ends with
     * the longer screen side, and a quarter of it becomes the margin. Example: 1080x2340 gives a
     * minimum of 1080, which equals the width, so portHeight becomes 2340 and topMargin 585.
     */
    private void updateTitleMargin(boolean isNeedSetLayout) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleBar.getLayoutParams();

        if (APP.isInMultiWindowMode) {
            params.topMargin = Util.dipToPixel2(this, 100);
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int portHeight = dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
            if (portHeight == dm.widthPixels) {
                portHeight = dm.heightPixels;
            } else {
                portHeight = dm.widthPixels;
            }
            params.topMargin = portHeight / 4;
        }

        // Only later calls need setLayoutParams, which makes the already laid-out bar pick up the
        // changed margin.
        if (isNeedSetLayout) {
            titleBar.setLayoutParams(params);
        }
    }


    @Override
    public void onCustomMultiWindowChanged(boolean isInmultiWindowMode) {
        super.onCustomMultiWindowChanged(isInmultiWindowMode);

        updateTitleMargin(true);
    }

    @Override
    protected void beforeOnCreate() {
        fragment = shouldBlockIntent(getIntent());
        clearCurrActivity();

        if (null == fragment) {
            finish();
            return;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Resolution also overwrites the fragment and title fields. If nothing resolves, nothing
        // new is started.
        super.onNewIntent(intent);

        BaseFragment fragment = shouldBlockIntent(intent);
        clearCurrActivity();

        if (null == fragment) {
            return;
        }
        try {
            getCoverFragmentManager().startFragment(fragment);
        } catch (Exception e) {
            CrashHandler.throwCustomCrash(e);
        }
    }

    /**
     * Returns null only for a null intent or when DyncEnterManager yields no fragment for the url.
     * Before the lookup, the url and rightStr extras are put into the bundle, possibly as null,
     * and hideRightIcon is forced true. The result is also stored in the fragment field.
     */
    private BaseFragment shouldBlockIntent(Intent intent) {
        if (null == intent) {
            return null;
        }
        Bundle bundle = intent.getExtras();
        if (null == bundle) {
            bundle = new Bundle();
        }

        title = intent.getStringExtra("BUNDLE_KEY_NOT_FULLSCREEN_TITLE");

        String url = intent.getStringExtra("url");
        bundle.putString("url", url);
        String rightStr = intent.getStringExtra("rightStr");
        bundle.putString("rightStr", rightStr);
        bundle.putBoolean("hideRightIcon", true);

        fragment = DyncEnterManager.getFragment(url, bundle);

        return fragment;
    }

    /**
     * WebFragment 默认不显示标题、不可下拉，并且不处理沉浸式
     */
    private void clearCurrActivity() {
        if (null == fragment) {
            return;
        }

        if (fragment instanceof WebFragment) {
            Bundle bundle = fragment.getArguments();
            // Values already in the arguments win for isShowTitle and isEnablePull, but
            // needHandleImmersive is always overwritten. A fragment without arguments is left
            // unchanged.
            if (bundle != null) {
                if (!bundle.containsKey("isShowTitle")) {
                    bundle.putBoolean("isShowTitle", false);
                }

                if (!bundle.containsKey("isEnablePull")) {
                    bundle.putBoolean("isEnablePull", false);
                }

                bundle.putBoolean("needHandleImmersive", false);
            }
        }
    }

    private void ensureProgressDialog() {
        if (fragment != null) {
            if (fragment instanceof WebFragment) {
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys consumed by mControl never reach the normal dispatch.
        if (mControl != null && mControl.dispathKey(event)) {
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected boolean isEnableGuesture() {
        return false;
    }

    @Override
    protected boolean isSupportNight() {
        return false;
    }

    @Override
    protected boolean isSupportTranslucentBar() {
        return true;
    }

    @Override
    public void finish() {
        // The slide-out-bottom exit animation is applied right after finishing, and anything
        // thrown is only logged.
        try {
            super.finish();
            Util.overridePendingTransition(this, 0,
                    R.anim.slide_out_bottom_500);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
