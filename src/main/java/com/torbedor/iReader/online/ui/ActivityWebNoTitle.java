/*
 * Shows web content full screen with no title bar. onCreate clears the forced non-fullscreen flag
 * and sets fullscreen. If the top cover fragment is a WebFragment, its visible toolbar is hidden.
 * A close image is laid over the content in the top-left corner, and its click listener is
 * attached only once the window is attached. The back key and every other exit go through
 * finish(), which sets a fixed result code and plays a slide-right transition.
 */
package com.torbedor.iReader.online.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.read.iReader.plugin.R;

public class ActivityWebNoTitle extends ActivityOnline {
    private ImageView closeButton;

    @Override
    @SuppressLint("RtlHardcoded")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has an empty body in this class, so this call has no effect here.
        initMenuBarHeights();
        // The forced non-fullscreen flag is cleared before FLAG_FULLSCREEN is set, so the
        // fullscreen request is not overridden.
        ActivityWebNoTitle.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        ActivityWebNoTitle.this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        updateScreenOrientationState();
        closeButton = new ImageView(this);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        this.addContentView(closeButton, params);
    }

    public void updateScreenOrientationState() {
        // This only ever hides the toolbar and never shows it again. If the top fragment is not a
        // WebFragment, nothing changes.
        if (getCoverFragmentManager().getTopFragment() != null && getCoverFragmentManager().getTopFragment() instanceof WebFragment) {
            WebFragment webFragment = (WebFragment) getCoverFragmentManager().getTopFragment();
            Toolbar toolbar = webFragment.getToolbar();
            if (toolbar != null && toolbar.getVisibility() == View.VISIBLE) {
                toolbar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is given this activity and is set here, after the view is attached, rather
        // than in onCreate.
        closeButton.setOnClickListener(new WebCloseClickListener(this));
    }

    public void initMenuBarHeights() {

    }

    @Override
    protected boolean isEnableGuesture() {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the activity directly instead of going through the default handling, so the
        // result code and transition set in finish() apply.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void finish() {
        // The result is set before super.finish() so it reaches the caller. The transition is
        // overridden after finish so it replaces the default exit animation.
        setResult(24576);
        super.finish();
        Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
    }
}
