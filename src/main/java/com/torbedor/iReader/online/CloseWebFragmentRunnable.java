/*
 * If the top fragment of the given manager is a WebFragment, it sets result code 910027 with
 * actionName and the Refresh parameter on it and then closes it with animation. With a null
 * manager, or any other fragment on top, nothing happens.
 */
package com.torbedor.iReader.online;

import android.content.Intent;

import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;

import org.json.JSONObject;

class CloseWebFragmentRunnable implements Runnable {
    final JavascriptAction action;
    final CoverFragmentManager fragmentManager;
    final String actionName;
    final JSONObject params;

    CloseWebFragmentRunnable(JavascriptAction action, CoverFragmentManager fragmentManager, String actionName, JSONObject params) {
        this.action = action;
        this.fragmentManager = fragmentManager;
        this.actionName = actionName;
        this.params = params;
    }

    @Override
    public void run() {
        if (fragmentManager != null && fragmentManager.getTopFragment() != null
                && fragmentManager.getTopFragment() instanceof WebFragment) {
            Intent intent = new Intent();
            intent.putExtra("actionName", actionName);
            // A missing Refresh key becomes an empty string.
            intent.putExtra("Refresh", params.optString("Refresh", ""));
            // The result is set on the fragment before it is closed.
            fragmentManager.getTopFragment().setResult(910027, intent);
            fragmentManager.finishFragmentWithAnimation(fragmentManager.getTopFragment());
        }
    }
}
