/*
 * Holds shared constants for account requests and replies: result codes, form field names, keys
 * inside the encrypted request JSON, reply JSON keys, Bundle keys and verification-code purpose
 * types.
 */
package com.torbedor.iReader.account;

public class AccountConstant {
	/**
	 * Matches the -1 that AccountBundler reports to its callback when a request hits a network
	 * error.
	 */
	public static final int CODE_ERROR_NET = -1;//网络异常
	public static final int CODE_ERROR_PCODE_TIMEOUT = -2;
	public static final int CODE_ERROR_NEED_LOGIN = 70001;// 需要登录
	public static final int CODE_ERROR_LOGIN_LIMIT = 70004;// 该用户账号已被限制登录
	public static final int CODE_ERROR_PHONE_UNBIND = 50008;// 该手机未绑定
	public static final int CODE_ERROR_PHONE_BIND = 50003;// 该手机已绑定
	public static final int CODE_ERROR_LOGIN_WITH_PWD = 90000;// 登录
	public static final int CODE_ERROR_LOGIN_WITH_PCODE = 90001;// 手机验证码登录

	// request body keys
	public static final String REQ_DATA = "data";
	public static final String REQ_IMEI = "imei";
	public static final String REQ_CHANNEL_ID = "channelId";
	public static final String REQ_VERSION_ID = "versionId";
	public static final String REQ_DEVICE = "device";
	public static final String REQ_USER_NAME = "userName";
	/**
	 * Sent only with requests made on behalf of a signed-in user, as AccountBundler does when
	 * binding.
	 */
	public static final String REQ_USER_TOKEN = "token";

	// signed params
	public static final String REQ_SIGN = "sign";
	/**
	 * Inserted by the AccountHandler sign helpers before the sign is computed, so the timestamp is
	 * covered by it.
	 */
	public static final String REQ_TIMESTAMP = "timestamp";

	// request json keys
	public static final String REQ_PASSWORD = "password";
	/**
	 * These keys go inside the JSON that is AES-encrypted into the data field, not into the form
	 * itself.
	 */
	public static final String REQ_PKG_NAME = "pkgName";// 包名
	public static final String REQ_UID = "uid";
	public static final String REQ_PLATFORM = "platform";
	public static final String REQ_AUTH_MODE = "authMode";
	public static final String REQ_AUTH_TOKEN = "authToken";
	public static final String REQ_PHONE = "phone";
	public static final String REQ_SMS_TYPE = "smsType";

	public static final String REQ_PCODE = "pCode";
	public static final String REQ_TIMES = "times";
	public static final String REQ_FLAG = "flag";
	public static final String REQ_SEND_TYPE = "sendType";
	public static final String REQ_VER = "ver";

	// 用户的第一层子节点
	public static final String RESP_BODY = "body";
	/**
	 * parseResponse and AccountFixer treat 0 under this key as success and any other value as
	 * failure.
	 */
	public static final String RESP_CODE = "code";
	public static final String RESP_MSG = "msg";

	// body 信息子节点
	public static final String RESP_USR_MSG = "usrMsg";
	public static final String RESP_USR_NICK = "nick";
	public static final String RESP_USR_AVATAR = "avatar";
	public static final String RESP_USR_BINDPHONE = "bindPhone";
	public static final String RESP_USR_BINDWX = "bindWechat";
	public static final String RESP_USR_HAVEPWD = "havePwd";
	public static final String RESP_USR_SEX = "sex";
	public static final String RESP_WELFARE = "welfare";// 福利
	public static final String RESP_FLOWER_NAME = "flowerName";

	public static final String RESP_USER_NAME = "userName";// 用户名
	public static final String RESP_TOKEN = "token";// 用户TOKEN
	public static final String RESP_PCODE = "pCode";

	// bind/unbind info
	public static final String BUNDLE_LOGIN_TYPE = "loginType";
	public static final String BUNDLE_PHONE = "phoneNum";
	public static final String BUNDLE_OLD_PHONE = "oldPhoneNum";
	public static final String BUNDLE_PCODE = "phonePcode";
	/**
	 * Keys under which AccountQueryer.parseUserMsg leaves the failure code and message in the
	 * Bundle for AccountBundler to read.
	 */
	public static final String BUNDLE_CODE = "jsonCode";
	public static final String BUNDLE_MSG = "jsonMsg";
	public static final String BUNDLE_SETPWD_FRAGMENT_TYPE = "setpwdFragmentType";
	public static final String BUNDLE_PCODE_FRAGMENT_TYPE = "pcodeFragmentType";

	public static final int PCODE_TYPE_DEFAULT = -1;
	public static final int PCODE_TYPE_FORGET_PWD = 0;
	public static final int PCODE_TYPE_REGIST = 1;
	public static final int PCODE_TYPE_BIND_PHONE = 2;
	public static final int PCODE_TYPE_CHANGE_PHONE = 3;
	public static final int PCODE_TYPE_SET_PWD = 4;
	
	/**
	 * Read from usrMsg in parseResponse and from body in AccountFixer, each falling back to an
	 * empty string.
	 */
	public static final String RESP_ZYEID = "zyeid";
	public static final String RESP_INTERVAL = "interval";
	public static final String RESP_REMAINS = "remains";
}
