/*
 * Builds a click event for one of three login choices and hands it to EventReporter. Every event
 * uses report_type "click" with a fixed res_type and display name.
 */
package com.torbedor.iReader.account;

import com.torbedor.iReader.Platform.Collection.EventInfo;
import com.torbedor.iReader.Platform.Collection.EventReporter;

public class LoginStatistics {

    public static void reportWechatLogin() {
        EventInfo eventInfo = new EventInfo();
        eventInfo.report_type = "click";
        eventInfo.res_type = "a_wechat_sign_in";
        eventInfo.res_name = "微信登录";
        EventReporter.report(eventInfo);
    }

    /**
     * Password and code logins report different res_type values, and flag is passed through
     * unchanged as res_id.
     */
    public static void reportPhoneLogin(boolean isUsePassword, String flag) {
        EventInfo eventInfo = new EventInfo();
        eventInfo.report_type = "click";
        if (isUsePassword) {
            eventInfo.res_type = "a_phone_pwd";
            eventInfo.res_name = "手机号密码登录";
        } else {
            eventInfo.res_type = "a_phone_code";
            eventInfo.res_name = "手机号验证码登录按钮";
        }

        eventInfo.res_id = flag;
        EventReporter.report(eventInfo);
    }

    public static void reportIncognitoLogin() {
        EventInfo eventInfo = new EventInfo();
        eventInfo.report_type = "click";
        eventInfo.res_type = "a_incognito";
        eventInfo.res_name = "随便逛逛";
        EventReporter.report(eventInfo);
    }
}
