/*
 * String keys for request parameters, JSON response fields and Bundle entries shared by the
 * account classes, plus integer codes that are compared against server results. Several constants
 * share one value, so editing one of them alone would split names that the code treats as the
 * same.
 */
package com.torbedor.iReader.account;

public class AccountKeys {
    /**
     * TOKEN and TOKEN_PARAM are both "token". PlatformLoginManager writes TOKEN into requests,
     * while parseLoginResult reads TOKEN_PARAM from the response body.
     */
    public static final String TOKEN = "token";
    public static final String TIMESTAMP = "timestamp";
    public static final String SIGN = "sign";
    public static final String IMEI = "imei";
    public static final String DATA = "data";
    public static final String VERSION = "ver";
    public static final String UID = "uid";
    public static final String TIMES = "times";
    public static final String PHONE = "phone";

    public static final String PASSWORD = "password";
    public static final String FLAG = "flag";
    public static final String PHONE_PCODE = "phonePcode";
    /**
     * PCODE and PCODE_PARAM are both "pCode", and USER_NAME and USER_NAME_PARAM are both
     * "userName".
     */
    public static final String PCODE = "pCode";

    public static final String PKG_NAME = "pkgName";
    public static final String PLATFORM = "platform";
    public static final String AUTH_MODE = "authMode";
    public static final String AUTH_TOKEN = "authToken";

    public static final String SEND_TYPE = "sendType";
    public static final String SMS_TYPE = "smsType";
    /**
     * CODE and MSG are top-level response fields; parseLoginResult treats CODE 0 as success and
     * then reads BODY.
     */
    public static final String CODE = "code";
    public static final String BODY = "body";

    public static final String MSG = "msg";
    public static final String USER_NAME = "userName";
    public static final String ZYEID = "zyeid";

    public static final String TOKEN_PARAM = "token";
    public static final String WELFARE = "welfare";
    public static final String NICK = "nick";
    public static final String AVATAR = "avatar";
    public static final String SEX = "sex";
    /**
     * USR_MSG is nested inside BODY and holds NICK, AVATAR, BIND_PHONE, BIND_WECHAT, HAVE_PWD and
     * ZYEID. COMPANY_INFO is nested inside USR_MSG.
     */
    public static final String USR_MSG = "usrMsg";
    public static final String COMPANY_INFO = "companyInfo";
    public static final String DISPLAY_NAME = "displayName";
    public static final String DISPLAY_ZY_NAME = "displayZyName";
    public static final String COMPANY_USER = "companyUser";
    public static final String BIND_COMPANY = "bindCompany";
    public static final String COMPANY_ID = "companyId";
    public static final String OFF_SWITCHES = "offSwitches";
    public static final String BIND_PHONE = "bindPhone";
    public static final String OLD_PHONE_NUM = "oldPhoneNum";
    public static final String PHONE_NUM = "phoneNum";

    public static final String HAVE_PWD = "havePwd";
    public static final String BIND_WECHAT = "bindWechat";
    public static final String FLOWER_NAME = "flowerName";
    public static final String REMAINS = "remains";
    public static final String INTERVAL = "interval";

    /**
     * JSON_CODE and JSON_MSG are Bundle keys for an already parsed error code and message, read by
     * AccountErrorHandler and PlatformLoginHttpListener, not JSON field names.
     */
    public static final String JSON_CODE = "jsonCode";
    public static final String JSON_MSG = "jsonMsg";
    public static final String LOGIN_TYPE = "loginType";
    public static final String PCODE_FRAGMENT_TYPE = "pcodeFragmentType";
    public static final String SETPWD_FRAGMENT_TYPE = "setpwdFragmentType";

    /**
     * AccountErrorHandler compares a failed result's JSON_CODE to this value to decide whether to
     * clear the account.
     */
    public static final int ERROR_TOKEN_INVALID = 70001;
    public static final int ERROR_CODE_70004 = 70004;
    public static final int ERROR_CODE_50008 = 50008;
    public static final int ERROR_CODE_50003 = 50003;

    public static final int ERROR_CODE_90000 = 90000;
    public static final int ERROR_CODE_90001 = 90001;

    public static final int CODE_MINUS_ONE = -1;
    public static final int CODE_MINUS_TWO = -2;
    /**
     * Holds the same value as CODE_MINUS_ONE.
     */
    public static final int CODE_MINUS_ONE_ALT = -1;
    public static final int VALUE_0 = 0;
    public static final int VALUE_1 = 1;
    public static final int VALUE_2 = 2;
    public static final int VALUE_3 = 3;
    public static final int VALUE_4 = 4;
    public static final String PCODE_PARAM = "pCode";
    public static final String DEVICE = "device";
    public static final String CHANNEL_ID = "channelId";
    public static final String VERSION_ID = "versionId";
    public static final String USER_NAME_PARAM = "userName";
}
