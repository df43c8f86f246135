/*
 * Holds a third-party platform key and two callbacks, AccountChangeGuard and BindErrorListener,
 * which both call back into getPlatformName to build the already-bound toast.
 */
package com.torbedor.iReader.account.Login.model;

import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.account.PhoneLoginCallback;
import com.torbedor.iReader.account.ThirdLoginRequest;
import com.torbedor.iReader.tools.StringUtil;

/**
 * 　　三方绑定反馈的结果处理类：
 * 　　提示该平台已绑定其他账号
 */
public class ThirdPartyBindChecker {

    private String bindAccount;

    private String platform;
    private ThirdLoginRequest authHelper;

    /**
     * Both callbacks are created with this, so they read the same platform field at the moment
     * they fire.
     */
    private IAccountChangeCallback accountChangeCallback = new AccountChangeGuard(this);
    private PhoneLoginCallback bindListener = new BindErrorListener(this);

    /** 第三方平台的显示名称 */
    final String getPlatformName() {
        String p = "";
        if (!StringUtil.isEmpty(platform)) {
            // Only the keys "qq", "weixin" and "weibo" map to a display name; any other key, or an
            // empty one, gives an empty string, which makes both callbacks skip the toast.
            switch (platform) {
                case "qq":
                    p = "QQ";
                    break;
                case "weixin":
                    p = "微信";
                    break;
                case "weibo":
                    p = "微博";
                    break;
            }
        }
        return p;
    }

}
