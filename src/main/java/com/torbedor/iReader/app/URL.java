/*
 * Builds the app's server endpoint strings and rewrites request URLs with account and device query
 * parameters. Java runs static field initializers and static blocks in textual order, so the block
 * near the top replaces every base URL with the configured server before any endpoint constant
 * below it is joined. isIreaderHost checks a URL's host against an allow-list; appendURLParam and
 * getAppendURLParams use it to add Account's session query and Device's parameters once, skipping
 * URLs already marked with p2 or p3. The signing helpers work on the result, and toConversion and
 * replaceUrlParam rewrite query strings in place.
 */
package com.torbedor.iReader.app;

import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;

import com.torbedor.iReader.dns.DnsManager;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class URL {
    /**
     * These diagnostic constants are literals declared final, so the static block below does not
     * touch them and they keep their own hosts whatever the server property says.
     */
    public static final String URL_DIAGNOSE_LINK = "http://ah2.readerco.example/zybook3/network.html";
    public static final String URL_DIAGNOSE_LINK_BASE = "ah2.readerco.example";
    public static final String URL_DIAGNOSE_CDN = "http://book.d.booksite.example/group1/M00/77/AD/wKgHPVVa2CWEV2TCAAAAAHkj3Uc317259337.txt";
    public static final String URL_DIGNOSE_CDN_BASE = "book.d.booksite.example";

    /**
     * The bases are not final so the static block can overwrite them. Their literal values are
     * replaced before any endpoint constant further down reads them.
     */
    public static String URL_BASE_PHP = "https://api.readerco.example";
    public static String URL_BASE_CPS = "http://ah2.readerco.example";
    public static String URL_BASE_R = "https://api.readerco.example";
    public static String URL_BASE_PUSH = "http://push.readerco.example";
    public static String URL_LOG_BASE = "http://log.booksite.example";
    public static String URL_SYS_BASE = "http://sys.readerco.example";
    public static String URL_UC_BASE = "https://api.readerco.example";
    public static String URL_UC_REPORT = "https://tlog.booksite.example";

    public static String URL_UC_HTTPS_BASE = "https://api.readerco.example";

    /**
     * Where the app's servers are: the system property ireader.server, by default the stand-in
     * server of stubs/ (com.torbedor.iReader.server.AppServer) on 127.0.0.1. Every base above is
     * set to it before the URLs below are joined.
     */
    public static final String SERVER_PROPERTY = "ireader.server";
    public static final String SERVER_DEFAULT = "http://127.0.0.1:18086";
    /**
     * Read once, when the class is initialized; setting the property afterwards changes none of
     * the URLs here.
     */
    public static final String URL_SERVER = System.getProperty(SERVER_PROPERTY, SERVER_DEFAULT);

    static {
        // Chained assignment gives every base the same value. The block must stay above the
        // endpoint declarations: moved below them, those constants would be built from the literal
        // hosts instead.
        URL_BASE_PHP = URL_BASE_CPS = URL_BASE_R = URL_BASE_PUSH = URL_LOG_BASE = URL_SYS_BASE = URL_SERVER;
        URL_UC_BASE = URL_UC_REPORT = URL_UC_HTTPS_BASE = URL_SERVER;
    }


    /**
     * With the property unset this is SERVER_DEFAULT followed by the path. Most endpoints below
     * follow the same pattern of a base plus a fixed path.
     */
    public static final String URL_API = URL_BASE_PHP + "/zybook/u/p/api.php";
    public static final String URL_R_DOWNLOAD_EXT = URL_BASE_R + "/download_ext";
    public static String URL_NAVI_BOOKBROWSER_2_ONLINE = "";

    public static final String URL_MARKET = URL_API;
    /**
     * Constants ending in '=' expect the caller to append the value. Here that is the book id.
     */
    public static final String URL_COVER_DOWNLOAD = URL_BASE_PHP + "/zyapi/bookshelf/getCoverPic?bookId=";

    //版本更新
    public static final String URL_VERSION_UPDATE = URL_BASE_PHP + "/webintf/api/getVersionUpdateInfoNew?key=fromClientManual";

    /**
     * The base already carries a '?' query, so the package is added with '&'. A null package name
     * still adds the key, with an empty value ("&package=").
     */
    public static String getUpdateURl() {
        StringBuilder url = new StringBuilder(URL.URL_VERSION_UPDATE);
        String packgeName = APP.getAppContext().getPackageName();
        if (packgeName != null) {
            url.append("&package=" + packgeName);
        } else {
            url.append("&package=" + "");
        }
        return url.toString();
    }

    /**
     * 小纸条选段列表（章节）]段落
     */
    public static final String URL_IDEA_LIST_PARAGRAPH = URL_BASE_PHP + "/zyapi/bookstore/note/paragraphListV2";

    /**
     * 小纸条选段列表（章节）]段落
     */
    public static final String URL_IDEA_LIST_PARAGRAPH_V720 = URL_BASE_PHP + "/zyapi/sns/note/listByParagraph";

    /**
     * 小纸条选段列表（章节）百分比
     */
    public static final String URL_IDEA_LIST_PERCENT = URL_BASE_PHP + "/zyapi/bookstore/note/percentListV2";

    /**
     * 白名单，指定的域名会被添加公共参数
     */
    public static boolean isIreaderHost(String url) {
        // Starts false and becomes true only when one branch of the allow-list test below matches.
        boolean result = false;
        // Null or empty input returns before Uri.parse is reached.
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        Uri uri = Uri.parse(url);

        // Uri.getHost returns null when the URL has no authority part, for example a bare path.
        String urlHost = uri.getHost();
        // Matching runs on the name DnsManager.getOriginHost returns for the URI host, not on the raw host
        // string.
        String hostName = DnsManager.getInstance().getOriginHost(urlHost);

        // A null result or a name containing a backslash is rejected outright, before any suffix
        // is compared.
        if (hostName != null && !hostName.contains("\\")) {

            // The first two groups need a leading dot, so they match only subdomains, and their
            // bare domains are admitted by the equals tests further down. The exclusions are plain
            // endsWith tests, so any name ending in those characters is rejected by that group.
            // The configured server's own host is admitted too, so URLs aimed at it receive the
            // common parameters.
            if ((hostName.endsWith(".readerco.example") && !hostName.endsWith("img.ad.readerco.example"))
                    || (hostName.endsWith(".booksite.example") && !hostName.endsWith("d.booksite.example") && !hostName.endsWith("ds.booksite.example")
                    && !hostName.endsWith("lgds.booksite.example") && !hostName.endsWith("img.booksite.example"))
                    || (isDomainOrSubdomain(hostName, "readerco01.example") && !hostName.endsWith("img.readerco01.example") && !hostName.endsWith("d.readerco01.example")
                    && !hostName.endsWith("static.readerco01.example") && !hostName.endsWith("lgimgs.readerco01.example") && !hostName.endsWith("lgds.readerco01.example"))
                    || (isDomainOrSubdomain(hostName, "mobilepartner.example") && !hostName.endsWith("ugc.mobilepartner.example"))
                    || hostName.equals(Uri.parse(URL_SERVER).getHost())
                    || hostName.equals("readerco.example")
                    || hostName.equals("booksite.example")
                    || isDomainOrSubdomain(hostName, "readerco02.example")
                    || isDomainOrSubdomain(hostName, "readerco03.example")
                    || isDomainOrSubdomain(hostName, "readerco-mobi.example")
                    || isDomainOrSubdomain(hostName, "ebookhost.example")
                    || isDomainOrSubdomain(hostName, "readerco-net.example")
                    || isDomainOrSubdomain(hostName, "readerco-cc.example")
                    || isDomainOrSubdomain(hostName, "booksite-cn.example")
                    || isDomainOrSubdomain(hostName, "booksite-tw.example")
                    || isDomainOrSubdomain(hostName, "booksite-hk.example")
                    || isDomainOrSubdomain(hostName, "booksite-mobi.example")
                    || isDomainOrSubdomain(hostName, "shortlink-net.example")
                    || isDomainOrSubdomain(hostName, "booksite-m-net.example")
                    || isDomainOrSubdomain(hostName, "booksite-m.example")
                    || isDomainOrSubdomain(hostName, "shortlink-cn.example")
                    || isDomainOrSubdomain(hostName, "unipayapi.wostore.cn")) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Matches the domain itself or a name ending in a dot plus the domain. With domain "a.b",
     * "a.b" and "x.a.b" match but "xa.b" does not, because the dot is required.
     */
    private static boolean isDomainOrSubdomain(String host, String domain) {
        return host.equals(domain) || host.endsWith("." + domain);
    }


    /**
     * 为白名单域名的url追加账户和设备公共参数
     */
    public static String appendURLParam(String url) {
        // Null gives an empty string rather than null, so callers can concatenate the result.
        if (url == null) {
            return "";
        } else {
            // indexOf returns -1 when absent, so "<= 0" reads as "no p2 and no p3 past the first
            // character". A URL like "h/p?a=1&p2=x" counts as already decorated and gets nothing
            // new.
            if (url.indexOf("&p2=") <= 0 && url.indexOf("&p3=") <= 0) {
                // Hosts off the allow-list come back unchanged.
                if (isIreaderHost(url)) {

                    // The separator follows any existing query: "h/p" becomes
                    // "h/p?<session>&<device>", and "h/p?a=1" becomes
                    // "h/p?a=1&<session>&<device>".
                    if (url.indexOf('?') >= 0) {
                        url += "&" + Account.getInstance().getSessionQuery() + "&" + Device.getUrlParams();
                    } else {
                        url += "?" + Account.getInstance().getSessionQuery() + "&" + Device.getUrlParams();
                    }
                }
            } else {
                // 判断url参数和参数值是否合法，入参中有usr=但无参数值的情况
                if (url.indexOf("usr=&") > 0 || url.endsWith("usr=") || url.indexOf("usr=") < 0) {
                    // Runs for already decorated URLs whatever their host. It is reached when usr
                    // has an empty value, is missing entirely, or is the last key with nothing
                    // after '='.
                    url = UserUrlCache.fillUsr(url);
                }
            }
        }
        return url;
    }

    /**
     * 不检查域名，直接追加账户和设备公共参数
     */
    public static String appendURLDeviceParam(String url) {
        if (url == null) {
            return "";
        } else {
            // Same once-only guard as appendURLParam, but with no host check and no usr repair, so
            // any non-null URL without p2 or p3 is decorated.
            if (url.indexOf("&p2=") <= 0 && url.indexOf("&p3=") <= 0) {

                if (url.indexOf('?') >= 0) {
                    url += "&" + Account.getInstance().getSessionQuery() + "&" + Device.getUrlParams();
                } else {
                    url += "?" + Account.getInstance().getSessionQuery() + "&" + Device.getUrlParams();
                }

            }
        }
        return url;
    }

    public static String appendURLParamNoSign(String url) {
        // Delegates unchanged, so its result always equals appendURLParam's.
        return appendURLParam(url);
    }

    /**
     * 追加公共参数，并对指定参数计算签名后追加
     */
    public static String appendURLParamWithSign(String url, String... keys) {
        // Decoration happens first, so session and device values can be among the keys signed. If
        // Util.convertUrl2Map returns null, the decorated URL is returned without a signature.
        url = appendURLParam(url);
        Map<String, String> paramMap = Util.convertUrl2Map(url);
        if (paramMap == null) {
            return url;
        } else {
            Map<String, String> map = new HashMap<>();
            // Only requested keys that are present with a non-empty value go into the map. A key
            // missing from the URL is simply left out, and no keys gives an empty map.
            for (String key : keys) {
                String paramValue = paramMap.get(key);
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(paramValue)) {
                    map.put(key, paramValue);
                }
            }

            // The map is passed to PluginRely.addSignParam and then read again by
            // getUrledParamStr, so any entries the call adds end up in the string appended below.
            PluginRely.addSignParam(map);

            String paramStr = PluginRely.getUrledParamStr(map, keys);
            // appendURLParam returns "" for null input; in that case nothing is appended and ""
            // comes back.
            if (!TextUtils.isEmpty(url)) {
                if (url.contains("?")) {
                    url += "&" + paramStr;
                } else {
                    url += "?" + paramStr;
                }
            }
        }
        return url;
    }


    /**
     * @param url
     * @param forceWithToken 为true时返回带?或&前缀的公共参数，否则只返回不带前缀的公共参数
     * @return 公共参数，url已带公共参数或不在白名单时返回url本身
     */
    public static String getAppendURLParams(String url, boolean forceWithToken) {
        // Null input gives an empty string. When decoration applies, only the parameter string is
        // returned and the URL is dropped: for "h/p?a=1" with forceWithToken true the result is
        // "&<session>&<device>".
        if (url == null) {
            return "";
        } else {
            // Same p2 and p3 guard as appendURLParam, so a URL that already carries the parameters
            // returns itself rather than a parameter string.
            if (url.indexOf("&p2=") <= 0 && url.indexOf("&p3=") <= 0) {
                if (isIreaderHost(url)) {
                    if (forceWithToken) {
                        if (url.indexOf('?') >= 0) {
                            url = "&" + Account.getInstance().getSessionQuery() + "&" + Device.getUrlParams();
                        } else {
                            url = "?" + Account.getInstance().getSessionQuery() + "&" + Device.getUrlParams();
                        }
                    } else {
                        url = Account.getInstance().getSessionQuery() + "&" + Device.getUrlParams();
                    }
                }
            }
        }
        return url;
    }

    /**
     * 对于有zysign参数需求的接口，zysid=&zysign=的参数格式
     */
    public static String appendUrlSign(String url) {
        // Null input returns null rather than "". The suffix always begins with '&', so the URL
        // must already carry a query for the result to parse.
        if (url == null) {
            return null;
        }
        // Without credentials both keys are still sent, each with an empty value.
        if (!Account.getInstance().hasCredentials()) {
            return url + "&zysid=&zysign=";
        } else {
            // The signature covers the URL exactly as passed, before the zysid and zysign suffix
            // is added. It is URL-encoded so it stays a single query value.
            String data = Account.getInstance().encryptWithPriKey(url);
            data = Util.urlEncode(data);
            return url + "&zysid=" + Account.getInstance().getZySid() + "&zysign=" + data;
        }
    }


    /**
     * Computes the same encoded signature as appendUrlSign without appending it. It returns null
     * for null input and "" when the account has no credentials.
     */
    public static String getUrlSign(String url) {
        if (url == null) {
            return null;
        }
        if (!Account.getInstance().hasCredentials()) {
            return "";
        }
        String data = Account.getInstance().encryptWithPriKey(url);
        data = Util.urlEncode(data);
        return data;
    }

    /**
     * Returns null for empty input, for a URL with no usr key, or when parsing throws. Android's
     * Uri.getQueryParameter throws for opaque URIs, and the catch turns that into null.
     */
    public static String getUsrFormUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String usr = null;
        try {
            Uri uri = Uri.parse(url);
            usr = uri.getQueryParameter("usr");
        } catch (Exception e) {

        }
        return usr;
    }

    /**
     * Rebuilds the URL with the current session query placed right after '?', then keeps only the
     * original parameters that do not start with one of the listed prefixes.
     * "h/p?usr=1&bid=5&p3=x" becomes "h/p?<session>&bid=5".
     */
    public static String toConversion(String url) {
        StringBuilder sb = new StringBuilder();
        try {
            int pm = url.indexOf("?");
            int len = url.length();
            // With no '?' in the URL, the whole URL takes the session query.
            sb.append(pm < 0 ? url : url.substring(0, pm));
            sb.append("?").append(Account.getInstance().getSessionQuery());
            // Needs pm above zero, so when '?' is the first character the path is empty and none
            // of the original parameters are copied.
            if (pm > 0) {
                String p22 = url.substring(pm + 1, len);
                String[] ss = p22.split("&");
                for (String s : ss) {
                    // Prefixes without '=' also drop longer names: any parameter whose name starts
                    // with "usr", "rgt", "zysid" or "zyeid" is removed.
                    if (s.startsWith("usr") || s.startsWith("rgt") || s.startsWith("zysid") || s.startsWith("zyeid") || s.startsWith("p1=") || s.startsWith("p3=") || s.startsWith("p21=") || s.startsWith("p25=")) {
                        // ignore this param
                    } else {
                        sb.append("&").append(s);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception discards the partial build and returns the input as it was.
            sb.setLength(0);
            sb.append(url);
        }
        return sb.toString();
    }

    /**
     * 替换url中已有的参数值，没有该参数时追加
     */
    public static String replaceUrlParam(String url, String key, String value) {
        // Null or empty input is returned as is.
        if (StringUtil.isEmpty(url)) {
            return url;
        }
        // The key is found only right after '?' or '&', so a longer name ending in key does not
        // count as present here, and the replaceAll below leaves it alone too.
        if (!url.contains("?" + key + "=") && !url.contains("&" + key + "=")) {
            // The value is appended as given, without URL-encoding. "h/p" with key "id" and value
            // "9" becomes "h/p?id=9", and "h/p?a=1" becomes "h/p?a=1&id=9".
            if (url.contains("?")) {
                return url + "&" + key + "=" + value;
            }
            return url + "?" + key + "=" + value;
        }
        // key is quoted and must follow '?' or '&', so key "id" does not rewrite "bookid=".
        // Every match is replaced, and value is inserted literally.
        return url.replaceAll("([?&])" + Pattern.quote(key) + "=[^&]*", "$1" + Matcher.quoteReplacement(key + "=" + value));
    }


    /**
     * These identifiers use their own schemes and no base URL, so the server property has no
     * effect on them.
     */
    public static final String DOWNLOAD_NF_URL = "local://download/notification";
    public static final String MSG_URL_CHECKONLINE = "local://CheckUpdateOnline";
    public static final String MSG_URL_CHECKSOFTUPDATE = "local://SoftUpdateCheck";
    public static final String MSG_URL_LBS = "local://LBS";
    public static final String MSG_URL_SOFT_DOWN = "local://SoftDown";
    public static final String MSG_URL_SOFT_PAGE = "local://SoftPage";
    public static final String THREE_PUSH_URL = "three://push/getui";
    public static final String SPLASH_URL = "splash://url";
    public static final String URI_SPLASH_WELCOME = "splash://welcome";

    /**
     * save cid 保存cid上报
     */
    public static final String PUSH_CID_BIND_URL = URL.URL_BASE_R + "/nd_push/out/upload/report";
    public static final String PUSH_NOCKET_BIND_URL = URL.URL_BASE_R + "/nd_connection/out/message/report";

    /**
     * URL_API has no query yet, so "?Act=" opens it. Constants built from URL_API add further
     * parameters with '&'.
     */
    public static final String BARCODE_URL = URL_API + "?Act=isbnBook";

    /**
     * 获取打包附件的下载地址
     */
    public static final String URL_FILE_DOWNLOAD_LIST = URL_API + "?Act=getSource&type=";

    /** 获取计费模版的url */
    public static final String URL_CHAP_FEE = URL_BASE_PHP + "/zybk/api/order/template?bid=";

    /**
     * 获取章节列表new
     */
    public static final String URL_CHAP_LIST_NEW = URL_BASE_PHP + "/zybk/api/book/chapterlistversion?dt=xml";

    public static final String URL_CHAP_PAGE_ADVERTISE = URL_BASE_PHP + "/zyapi/bookstore/ad/chapterTailAd";

    /**
     * bookstore
     */
    public static final String URL_BOOKRESOURCE_EXTRA = URL_BASE_PHP + "/zybk/api/book/batch";

    /**
     * 客户端日志
     **/
    public static final String URL_LOG_AGENT = URL_LOG_BASE + "/log-agent/log";

    /**
     * epub下载
     */
    public static final String URL_EPUB_HEADER_DOWNLOAD = URL_BASE_R + "/nd_download/out/download/download?type=3&isEpub=1&bid=";
    /**
     * Unlike the header URL above, this one carries a fixed query and does not end in an open
     * parameter.
     */
    public static final String URL_EPUB_PUB_RES_DOWNLOAD = URL_BASE_R + "/nd_download/out/download/book_pub_url?epubversion=0";
    public static final String URL_EPUB_ZIP_DOWNLOAD = URL_BASE_R + "/nd_download/out/download/book_pre_url?epubversion=2&bookId=";

    /**
     * 云端数据版本、恢复、备份
     */
    public static final String URL_VERSION = URL_BASE_R + "/nd_cloud/out/storage/getUserDataVer";
    public static final String URL_RESTORE = URL_BASE_R + "/nd_cloud/out/storage/downloadCloudData";
    /**
     * isCheck is fixed in the constant, so callers add their own parameters with '&'.
     */
    public static final String URL_BACKUP = URL_BASE_R + "/nd_cloud/out/storage/upload?isCheck=1";

    /**
     * user center
     **/
    public static final String URL_USER_INFOR = URL_BASE_PHP + "/zybook3/u/p/api.php?Act=userInfo";
    public static final String URL_PACKORDER = URL_BASE_PHP + "/zytc/order/create";

    public static final String URL_AVATAR_FRAME = URL_BASE_PHP + "/zyuc/user/avatarframe?act=get";

    public static final String URL_AVATAR_FRAME_INDEX = URL_BASE_PHP + "/zybs/app/app.php?ca=AvatarFrame.Index";

    /**
     * 登陆、注册、绑定、绑定、切换手机号调用接口
     */
    public static final String URL_ACCOUNT_AUTH = URL_BASE_PHP + "/zyuc/api/user/permission";

    public static final String URL_THEME = URL_BASE_PHP + "/zyapi/bookstore/gettheme?key=4B4&type=";
    /*
     * 只认识zyid的接口
     */
    public static final String URL_ACCOUNT_ZYEID = URL_UC_HTTPS_BASE + "/nd_usr/out/login/verityByVisitor";
    /*
     * 普通登陆
     */
    public static final String URL_ACCOUNT_REGIST = URL_UC_HTTPS_BASE + "/nd_usr/out/login/loginByVisitor";

    public static final String URL_ACCOUNT_PLATFORM_LOGIN = URL_UC_HTTPS_BASE + "/nd_usr/out/login/loginByOAuth";
    /*
     * 三方绑定
     */
    public static final String URL_ACCOUNT_PLATFORM_BIND = URL_UC_HTTPS_BASE + "/nd_usr/out/bind/bindByOAuth";
    /*
     * 手机号快捷登陆
     */
    public static final String URL_ACCOUNT_PHONENUM_LOGIN = URL_UC_HTTPS_BASE + "/nd_usr/out/login/loginByPhone";
    /*
     * 获取手机验证码，同时用于忘记密码获取验证码
     */
    public static final String URL_ACCOUNT_PCODE_GET = URL_UC_HTTPS_BASE + "/nd_usr/out/sms/sendSms";
    /*
     * 忘记密码验证：phone码登录，osfn密码重置
     */
    public static final String URL_ACCOUNT_PWD_FORGET = URL_UC_HTTPS_BASE + "/nd_usr/out/login/findPwd";

    public static final String URL_ACCOUNT_PWD_SET = URL_UC_HTTPS_BASE + "/nd_usr/out/login/updatePwd";

    public static final String URL_ACCOUNT_BIND_PHONE = URL_UC_HTTPS_BASE + "/nd_usr/out/bind/bindPhoneCompany";
    /*
     * 更换绑定手机号：phone验证码更换绑定手机号-验证原手机号
     */
    public static final String URL_ACCOUNT_CHANGE_PHONE_CHECK = URL_UC_HTTPS_BASE + "/nd_usr/out/bind/changePhoneCheck";
    /*
     * 更换绑定手机号：phone验证码更换绑定手机号-绑定新手机号
     */
    public static final String URL_ACCOUNT_CHANGE_PHONE_DONE = URL_UC_HTTPS_BASE + "/nd_usr/out/bind/newPhoneBind";
    /**
     * 获取用户信息，提供给client
     */
    public static final String URL_ACCOUNT_USER_INFO = URL_UC_HTTPS_BASE + "/nd_usr/out/info/getUserInfo";
    /**
     * 随意登陆状态下上传统计信息
     */
    public static final String URL_ACCOUNT_TASK_REPORT = URL_UC_HTTPS_BASE + "/user/scomm/task_report";
    /**
     * 密码登录
     */
    public static final String URL_ACCOUNT_PWD_LOGIN = URL_UC_HTTPS_BASE + "/nd_usr/out/login/loginByPhonePwd";
    /**
     * 密码注册
     */
    public static final String URL_ACCOUNT_PWD_REGIST = URL_UC_HTTPS_BASE + "/nd_usr/out/login/signByPhonePwd";
    /*
     * 商务登录接口
     */
    public static final String URL_ACCOUNT_COMPANY_LOGIN = URL_UC_HTTPS_BASE + "/nd_usr/out/login/loginByCompany";

    /**
     * 初始化消息通知任务（在未登陆状态或者登陆的情况下）上传的接口
     */
    public static final String URL_INIT_MSG_TASK = URL_SYS_BASE + "/message/taskConfigure";

    /**
     * 导读页接口
     */
    public static final String URL_CLIENT_PLUGIN = URL_BASE_PHP + "/zyapi/bookstore/plugins";

    /**
     * Kept only as a deprecated constant; its value is joined from the base like the others.
     */
    @Deprecated
    public static final String URL_WEBVIEW_CACHE = URL_BASE_PHP + "/ft/config/appCache.json";

    /**
     * This is a String.format template, and its three %s slots take pid, uid and did in that
     * order.
     */
    public static final String URL_NOCKET_TOKEN = URL_BASE_PUSH + "/cocoon/nocket/token?pid=%s&uid=%s&did=%s";

    /**
     * These are not final, so they can be reassigned at run time after being built from the
     * configured base.
     */
    public static String URL_BUTTONINFO = URL_BASE_PHP + "/webintf/api/button";
    public static String URL_GET_ASSET_STATUS = URL_BASE_PHP + "/zyuc/api/asset/status";
    /** 书籍的会员购买信息(VipFetcher) */
    public static String URL_VIP_INFO = URL_BASE_PHP + "/zybk/api/vip/info";
    public static String URL_APKREPORT_DOWNLOAD_INFO = URL_BASE_PHP + "/zyapi/apkreport/download/report";

    /* ebk3认证 */
    public static final String URL_EBK3_KEY_DOWNLOAD = URL_BASE_PHP + "/zybk/api/down/chapters?bookId=";
    /**
     * Ends in '?', so callers append their parameters with no leading separator.
     * URL_LOAD_COMMON_READ_MESSAGE follows the same convention.
     */
    public static final String URL_DRM_TOKEN_DOWNLOAD = URL_BASE_R + "/nd_download/out/drm/getAuth?";
    public static final String URL_DRM_TIMESTAMP = URL_BASE_R + "/nd_download/out/drm/getTimeStamp";
    public static final String URL_DRM_CHAP_TOKEN_DOWNLOAD = URL_BASE_R + "/nd_download/out/drm/getAuthChapter";
    public static final String URL_DRM_PACK_TOKEN_DOWNLOAD = URL_BASE_R + "/nd_download/out/drm/getBatchChapter";

    /**
     * 卸载后上传用户信息接口
     **/
    public static final String URL_UNINSTALL_INFO_UPLOAD = URL_BASE_PHP + "/zybook3/u/p/api.php?Act=uninstall&code=";

    /****** 信息中心 ******/
    public static final String URL_GET_MSG_NUM_NEW = URL_BASE_PHP + "/zybook3/app/app.php";
    public static final String URL_CIRCLE_RECENT_COUNT = URL_BASE_PHP + "/zybook3/u/p/api.php?Act=circleRecentCount";

    /******* 用户行为实时上报 *********/
    public static final String URL_REALTIME_BEHAVIOR_BASE = URL_LOG_BASE + "/log-agent";
    /**
     * These are built from URL_REALTIME_BEHAVIOR_BASE and must stay declared after it, so that the
     * base is already set when they are joined.
     */
    public static final String URL_REALTIME_BEHAVIOR_CONFIG = URL_REALTIME_BEHAVIOR_BASE + "/rjson";
    public static final String URL_REALTIME_BEHAVIOR_UPLOAD = URL_REALTIME_BEHAVIOR_BASE + "/rlog";
    // 用户中心上报
    public static final String URL_REALTIME_BEHAVIOR_UPLOAD_USER_CENTER = URL_UC_REPORT + "/ndlog/report";
    /******* 用户行为非实时上报 *********/
    public static final String URL_BEHAVIOR_UPLOAD = URL_REALTIME_BEHAVIOR_BASE + "/log";

    /**
     * 获取小纸条段落数
     */
    public static final String URL_IDEA_NUM_PARAGRAPH = URL_BASE_PHP + "/webintf/api/noteParagraphQuery";
    /**
     * 获取小纸条百分比数
     */
    public static final String URL_IDEA_NUM_PERCENT = URL_BASE_PHP + "/webintf/api/notePercentQuery";
    /**
     * 小纸条选段列表（）
     */
    public static final String URL_IDEA_NOTE_LIST = URL_BASE_PHP + "/zysns/app/app.php?ca=Note.List&bookId=%d&chapterId=%d&value=%s";
    /**
     * 精彩笔记查看接口
     */
    public static final String URL_WONDERFUL_NOTES = URL_BASE_PHP + "/zysns/app/app.php?ca=WonderfulNote.List";

    /**
     * 听书
     **/
    public static final String URL_VOICE_FEE = URL_BASE_PHP + "/zybook3/u/p/order.php?Act=tingOrderTmpInfo";
    public static final String URL_VOICE_BOOK_INFO = URL_BASE_PHP + "/zybook3/u/p/api.php?Act=tingBookDetail";

    /**
     * 标准促销
     **/
    public static final String URL_READ_SECRET = URL_BASE_PHP + "/zybook3/u/p/api.php?Act=readButton";
    public static final String URL_READ_BOOK = URL_BASE_PHP + "/webintf/api/cmd";
    public static final String URL_RELATION = URL_BASE_PHP + "/zybook3/u/p/api.php?Act=getRelationBookId";
    public static final String URL_VOICE_READ_EBK3 = URL_BASE_PHP + "/zybook3/u/p/api.php?Act=getOnlineReader";

    /**
     * Ends in "albumId=", so the album id is appended directly by the caller.
     */
    public static final String URL_SHARE_CLUB_DETAIL = URL_BASE_PHP + "/zybook3/app/app.php?ca=ReadingGroup_Audio.Share&albumId=";

    /* 听书书架 */
    public static final String URL_BOOKSHELF_UPLOAD = URL_BASE_R + "/nd_cloud/out/bookcase/uploadData";
    public static final String URL_BOOKSHELF_DOWNLOAD = URL_BASE_R + "/nd_cloud/out/bookcase/downloadData";
    public static final String URL_BOOKSHELF_DOWNLOAD_BOOK = URL_BASE_PHP + "/zybk/api/down/shelf";
    /* 专辑封面图 */
    public static final String URL_VOICE_COVER = URL_BASE_PHP + "/zybook3/app/app.php?ca=ReadingGroup_Audio.imageApi&id=";
    /* 批量购买 */
    public static final String URL_VOICE_BATCH_FEE = URL_BASE_PHP + "/zybk/api/ting/order/template";
    public static final String URL_VOICE_DRM = URL_BASE_PHP + "/zybk/api/ting/down/token";
    public static final String URL_VOICE_CHAPTER_LIST = URL_BASE_PHP + "/zybk/api/ting/detail/program";
    /* 单本批量章节列表 */
    public static final String URL_VOICE_CHAPTER_LISTS = URL_BASE_PHP + "/zybk/api/ting/detail/batchprogram";
    /* 专辑信息 */
    public static final String URL_VOICE_ALBUM_INFO = URL_BASE_PHP + "/zybk/api/ting/detail/play";
    /* 资产状态 */
    public static final String URL_VOICE_ASSET = URL_BASE_PHP + "/zybk/api/ting/asset/program";
    /* 编辑器-表情面板，表情图片 */
    public static final String URL_EDITOR_EMOT = URL_BASE_PHP + "/zysns/app/app.php?ca=Client_Emotion_List.Index";
    public static final String URL_EDITOR_EMOT_ORDER = URL_BASE_PHP + "/zytc/public/index.php?ca=Emoji.Order&id=";
    public static final String URL_EDITOR_EMOT_ASSET = URL_BASE_PHP + "/zysns/app/app.php?ca=Client_Emotion_Own.Index&packIds=";
    public static final String URL_EDITOR_EMOT_IMG = URL_BASE_PHP + "/zysns/app/app.php?ca=Client_Emotion_Image.Index&id=";
    /* 编辑器-意见反馈回复/圈子回复 */
    public static final String URL_FEEDBACK_REPLY = URL_BASE_PHP + "/zyuc/help";
    public static final String URL_EDITOR_REPLY = URL_BASE_PHP + "/zyuc/api/topic/add";
    public static final String URL_EDITOR_IMG_UPLOAD = URL_BASE_PHP + "/zysns/app/app.php?ca=Topic.UploadPics&circleId=";
    public static final String URL_EDITOR_TOPIC_AUTH = URL_BASE_PHP + "/zysns/app/app.php?ca=Client_Topic.PublishEdit";
    public static final String URL_CLOUD_NOTEBOOK_DEL = URL_BASE_PHP + "/zybk/api/note/index?act=Del";
    /* 听书退款 */
    public static final String URL_ASSET_STATUS = URL_BASE_PHP + "/zyuc/api/asset/status";
    public static final String URL_ASSET_REFUND_STATUS = URL_BASE_PHP + "/zyuc/api/asset/refundstatus";
    public static final String URL_REFUND_INFO = URL_BASE_PHP + "/zybk/api/book/back";
    public static final String URL_ASSET_KEEP = URL_BASE_PHP + "/zyuc/api/asset/keep";
    public static final String URL_ASSET_REFUND = URL_BASE_PHP + "/zyuc/api/asset/refund";
    public static final String URL_READ_TIME = URL_BASE_R + "/nd_cloud/out/rt/pullBook";
    public static final String URL_UPLOAD_READ_COUNT = URL_BASE_R + "/nd_cloud/out/rw/report";
    public static final String URL_UPLOAD_READ_TIME = URL_BASE_R + "/nd_cloud/out/rt/report";

    public static final String URL_TARGET_BOOKSHARE = URL_BASE_PHP + "/zybk/share/book";

    public static final String URL_USER_WELFARE_GUIDE_INFO = URL_BASE_PHP + "/zybk/api/activity/welfareconfig";
    public static final String URL_USER_WELFARE_INFO = URL_BASE_PHP + "/zybk/api/activity/welfareday";


    /*背景音*/
    public static final String URL_READ_MUSIC_LIST = URL_BASE_PHP + "/zybk/api/book/music";

    public static final String URL_BOOK_SHARE_INFO = URL_BASE_PHP + "/zybk/api/book/share";
    public static final String URL_BOOK_SHARE_RECEIVE = URL_BASE_PHP + "/zyuc/api/receive/share";
    public static final String URL_BUBBLE_INFO = URL_BASE_PHP + "/zyuc/api/message/bubble";
    /**
     * The redeem code is appended right after "code=".
     */
    public static final String URL_REDEEMCODE_DIALOG_INFO = URL_BASE_PHP + "/zybk/api/message/redeemcode?code=";



    public static final String URL_CHAPTER_UPDATE_INFO = URL_BASE_PHP + "/zybk/api/bookstore/updatetag";

    public static final String URL_SPLASH_AD_INFO = URL_BASE_PHP + "/zybk/api/sys/upappad";

    /*听书列表模式封面*/
    public static final String URL_VOICE_COVER_DOWNLOAD = URL_BASE_PHP + "/zybk/api/ting/book/cover?bookId=";

    /* H5阅读 */
    public static final String URL_UPLOAD_BOOKSHELF = URL_BASE_PHP + "/zyuc/api/user/readingbookupload";
    /**
     * Ends in "usr=", so the caller appends the user value directly.
     */
    public static final String URL_LOAD_COMMON_READ_BOOKID = URL_BASE_PHP + "/zybk/api/activity/commonread/underway?usr=";
    public static final String URL_LOAD_COMMON_READ_MESSAGE = URL_BASE_PHP + "/zybk/api/book/underway?";
    /**
     * These take their base from PluginRely.URL_BASE_PHP rather than this class's field, so the
     * static block here does not set their host.
     */
    public static final String OPEN_BOOK = PluginRely.URL_BASE_PHP + "/zybk/api/down/read?";

    public static final String URL_ACCOUNT_PROFILE_EDIT = PluginRely.URL_BASE_PHP + "/zyuc/api/profile/edit?";
    public static final String URL_UPLOAD_ACCOUNT_AVATAR = PluginRely.URL_BASE_PHP + "/zyuc/api/profile/upload";

    /* h5阅读（书架) */
    public static final String URL_READ_CHAPTER_PROGRESS = PluginRely.URL_BASE_PHP + "/zybk/api/book/chapterlistprogress";

    /**
     * Built from URL_BASE_R, so it follows the configured server like the other cloud endpoints.
     */
    public static final String URL_CHECK_BOOK_READ_FINISH = URL_BASE_R + "/nd_cloud/out/readProcess/checkBookReadFinish";

    /**
     * The message endpoints share one base and path prefix and differ only in their last segment,
     * so they all move together when the server property changes.
     */
    public static final String URL_MSG_INDEX = URL_BASE_PHP + "/zyuc/api/message/index";
    public static final String URL_MSG_MSG_LIST = URL_BASE_PHP + "/zyuc/api/message/list";
    public static final String URL_MSG_BATCH_READ = URL_BASE_PHP + "/zyuc/api/message/readbatch";
    public static final String URL_MSG_ALL_READ = URL_BASE_PHP + "/zyuc/api/message/readall";
    public static final String URL_MSG_ALL_DELETE = URL_BASE_PHP + "/zyuc/api/message/delall";


    /* 登出页面 */
    public static final String URL_PAGE_ACCOUNT_LOGOUT = URL_BASE_PHP + "/zyuc/logout/index";
}
