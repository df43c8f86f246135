/*
 * Bind callback for ThirdPartyBindChecker that ignores start and finish and reacts only to errors
 * with code 30000, toasting that the checker's platform is bound to another account.
 */
package com.torbedor.iReader.account.Login.model;

import com.torbedor.iReader.account.PhoneLoginCallback;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.StringUtil;

class BindErrorListener implements PhoneLoginCallback {

    final ThirdPartyBindChecker checker;

    BindErrorListener(ThirdPartyBindChecker checker){
        this.checker = checker;
    }

    @Override
    public void onBindStart() {

    }

    @Override
    public void onBindError(boolean isForce, int code, String msg) {
        // isForce and msg are unused; other codes pass silently, and no toast appears when
        // getPlatformName returns an empty string.
        switch (code) {
            case 30000:
                String p = checker.getPlatformName();
                if (!StringUtil.isEmpty(p)) {
                    PluginRely.showToast("该" + p + "已绑定其他账号");
                }
                break;
        }
    }

    @Override
    public void onBindFinish() {

    }
}
