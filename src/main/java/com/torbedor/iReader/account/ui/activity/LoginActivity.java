/*
 * Builds a full-screen ContentLayout and starts a LoginFragment in it, using the launching
 * intent's extras as arguments. It listens for ACTION_LOGIN_FINISH through ActionManager. The
 * broadcast's loginSuccess flag becomes RESULT_OK or RESULT_CANCELED for the caller, and its
 * needFinishAnimation flag picks the closing animation. The receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.torbedor.iReader.account.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.torbedor.iReader.account.ui.fragment.LoginFragment;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.ContentLayout;
import com.torbedor.read.iReader.plugin.R;

/**
 * Hosts the login page (extras LauncherBy, phoneNum, loginType go to the page as arguments) and
 * closes when a login flow broadcasts that it finished, handing the outcome back as the result.
 */
public class LoginActivity extends ActivityBase {

    /**
     * Action of the broadcast that closes this screen; the receiver matches it by this exact
     * string.
     */
    public static final String ACTION_LOGIN_FINISH = "MSG_NOTIFIY_LOGIN_FINISH";

    private final ActionObservable.ActionReceiver mFinishReceiver = new ActionObservable.ActionReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without these extras counts as a failed login that closes with the
            // animation.
            onLoginFinish(intent.getBooleanExtra("loginSuccess", false),
                    intent.getBooleanExtra("needFinishAnimation", true));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContentLayout contentLayout = new ContentLayout(this);
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(contentLayout);
        LoginFragment fragment = new LoginFragment();
        // The extras are passed unchanged, so LoginFragment can read phoneNum from its arguments;
        // with no extras the arguments are null.
        fragment.setArguments(getIntent().getExtras());
        getCoverFragmentManager().startFragment(fragment, contentLayout);

        ActionManager.registerBroadcastReceiver(mFinishReceiver, new IntentFilter(ACTION_LOGIN_FINISH));
    }

    void onLoginFinish(boolean success, boolean needFinishAnimation) {
        // Set before finish so the caller's onActivityResult sees it: true gives RESULT_OK, false
        // gives RESULT_CANCELED.
        setResult(success ? RESULT_OK : RESULT_CANCELED);
        finish();
        if (needFinishAnimation) {
            Util.overridePendingTransition(this, R.anim.push_bottom_in, R.anim.options_panel_out);
        } else {
            // Zero for both resources turns the transition off, so the screen closes without
            // animation.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so a later broadcast does not reach a destroyed
        // activity.
        ActionManager.unregisterBroadcastReceiver(mFinishReceiver);
        super.onDestroy();
    }
}
