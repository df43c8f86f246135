/*
 * If the topmost cover fragment is a WebFragment, gives it result code 910027 with an intent
 * holding the action name and the params' Refresh value, then finishes it with animation. A null
 * manager, an empty stack or another fragment type leaves everything unchanged.
 */
package com.torbedor.iReader.online;

import android.content.Intent;

import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;

import org.json.JSONObject;

class FinishWebWithResultTask implements Runnable {

    final JavascriptAction action;
    final CoverFragmentManager manager;
    final String actionName;
    final JSONObject params;

    FinishWebWithResultTask(JavascriptAction action, CoverFragmentManager manager, String actionName, JSONObject params) {
        this.action = action;
        this.manager = manager;
        this.actionName = actionName;
        this.params = params;
    }

    @Override
    public void run() {
        if (this.manager != null && this.manager.getTopFragment() != null) {
            if (this.manager.getTopFragment() instanceof WebFragment) {
                Intent intent = new Intent();
                intent.putExtra("actionName", this.actionName);
                // Calls optString on params, so params cannot be null; an absent Refresh entry is
                // sent as an empty string.
                intent.putExtra("Refresh", this.params.optString("Refresh", ""));
                this.manager.getTopFragment().setResult(910027, intent);
                this.manager.finishFragmentWithAnimation(this.manager.getTopFragment());
            }
        }

    }
}
