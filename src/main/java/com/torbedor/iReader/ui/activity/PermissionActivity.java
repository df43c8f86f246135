/*
 * Asks for runtime permissions from an activity that any code can start through the static
 * starters. The request details travel in intent extras. onResume hands them to PermissionUtils
 * once, and onRequestPermissionsResult forwards the system's answer back to PermissionUtils and
 * closes the activity. The requestCode field marks a request in flight and is saved across
 * recreation, so a recreated activity does not ask twice.
 */
package com.torbedor.iReader.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.torbedor.iReader.Permission.PermissionUtils;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.read.iReader.plugin.R;

import statusbar.StatusBarHelper;

/**
 * 用于请求运行时权限的Activity
 */
@SuppressLint("NewApi")
public class PermissionActivity extends Activity {
    /**
     * NO_REQUEST_CODE (-1) means no request is in flight. Any other value keeps onResume from
     * issuing another one.
     */
    private int requestCode = NO_REQUEST_CODE;
    private static final String KEY_REQUESTED_PERMISSIONS = "requested_permissions";
    private static final String KEY_REQUEST_CODE = "request_code";
    private static final String KEY_EXPLAIN_MESSAGE = "explain_message";
    private static final int NO_REQUEST_CODE = -1;
    private final static String TAG = "PermissionActivity";

    /**
     * It starts from the application context, which is why FLAG_ACTIVITY_NEW_TASK is required.
     * explainMes is passed through to PermissionUtils unchanged.
     */
    public static void startPermissionRequest(int requestCode, int explainMes, String... permissions) {
        Context context = IreaderApplication.getInstance().getApplicationContext();

        Intent i = new Intent(context, PermissionActivity.class);
        i.putExtra(KEY_REQUESTED_PERMISSIONS, permissions);
        i.putExtra(KEY_REQUEST_CODE, requestCode);
        i.putExtra(KEY_EXPLAIN_MESSAGE, explainMes);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    /**
     * Behaves exactly like startPermissionRequest.
     */
    public static void run(int requestCode, int explainMes, String... permissions) {
        startPermissionRequest(requestCode, explainMes, permissions);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and the no-title feature are set before super.onCreate, because window
        // features must be requested before the window content is created.
        applyTheme();
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Only when StatusBarHelper.translucentLevel is at least 2 are the status bar colors
        // cleared and the cover shown or hidden according to the theme.
        if (StatusBarHelper.translucentLevel >= 2) {
            StatusBarHelper.setColors(this, 0, 0);
            StatusBarHelper.setStatusCoverVisible(this, ThemeUtil.needAddStatusCover());
        }
        // A fresh start gets NO_REQUEST_CODE. A recreated activity restores the code saved by
        // onSaveInstanceState, so onResume will not request again.
        requestCode = savedInstanceState != null ? savedInstanceState.getInt(KEY_REQUEST_CODE, NO_REQUEST_CODE)
                : NO_REQUEST_CODE;

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_REQUEST_CODE, requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        if (requestCode == NO_REQUEST_CODE && intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String[] permissions = bundle.getStringArray(KEY_REQUESTED_PERMISSIONS);
                int explainMes = bundle.getInt(KEY_EXPLAIN_MESSAGE, 0);
                // A missing request code reads as 0, and a missing explain message also reads as
                // 0. Storing the code is what marks the request as in flight.
                requestCode = bundle.getInt(KEY_REQUEST_CODE);
                PermissionUtils.requestPermissionIfNeed(this, permissions, requestCode, explainMes);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(TAG, "onRequestPermissionsResult permissions" + permissions + " grantResults:" + grantResults);
        // Resets the in-flight marker, then passes the system-supplied requestCode parameter (not
        // the field) and grantResults to PermissionUtils before closing.
        this.requestCode = NO_REQUEST_CODE;
        PermissionUtils.onRequestPermissionsResult(requestCode, grantResults);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero for both animations makes the activity disappear without a transition.
        Util.overridePendingTransition(this, 0, 0);
    }

    protected void applyTheme() {
        setTheme(getThemeResId());
    }

    /**
     * Public so a subclass can return another theme. applyTheme applies it before the window setup
     * in onCreate.
     */
    public int getThemeResId() {
        return R.style.Theme_NoTitlebar;
    }
}
