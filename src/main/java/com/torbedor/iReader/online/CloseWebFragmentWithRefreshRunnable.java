/*
 * Closes the top WebFragment of the given manager with animation, after setting result code 910027
 * on it with an Intent carrying actionName and Refresh. A null manager, or any other fragment on
 * top, leaves the stack untouched.
 */
package com.torbedor.iReader.online;

import android.content.Intent;

import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;

import org.json.JSONObject;

class CloseWebFragmentWithRefreshRunnable implements Runnable {
    final JavascriptAction action;
    final CoverFragmentManager fragmentManager;
    final String actionName;
    final JSONObject params;

    CloseWebFragmentWithRefreshRunnable(JavascriptAction action, CoverFragmentManager fragmentManager, String actionName, JSONObject params) {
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
            // Refresh falls back to an empty string when params lacks it.
            intent.putExtra("Refresh", params.optString("Refresh", ""));
            // Set before finishFragmentWithAnimation, so the result is attached before the
            // fragment closes.
            fragmentManager.getTopFragment().setResult(910027, intent);
            fragmentManager.finishFragmentWithAnimation(fragmentManager.getTopFragment());
        }
    }
}
