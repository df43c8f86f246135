/*
 * Holds process-wide environment settings that decide which server base URLs and analytics topics
 * the app uses. applyConfig resets the environment to production, then overlays values saved in
 * the shared preferences file SP_NAME, then applies the matching URL set. It then switches to test
 * topics if requested, and finally lets an optional dg.dg file on the SD root override the result.
 * All state lives in public static fields here and in URL, Device, BID, CollectionTopic and
 * EventConfig, so the order of these writes decides the final values.
 */
package com.torbedor.iReader.app;

import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.SdCardUtil;
import com.torbedor.iReader.tools.Util;

import java.io.File;

import org.json.JSONObject;

public class DgConfig {
    public static final String SP_NAME = "com.torbedor.iReader.dg.SP";
    public static final String KEY_URL_TYPE = "com.torbedor.iReader.UrlType";
    public static final String KEY_CONFIGURE = "com.torbedor.iReader.configure";
    public static final String KEY_CHANNEL = "com.torbedor.iReader.channel";
    public static final String KEY_INNER_VERSION = "com.torbedor.iReader.innerversion";
    public static final String KEY_CUSTOM_HOST = "com.torbedor.iReader.custom_host";
    public static final String KEY_TOPIC = "com.torbedor.iReader.topic";
    public static final String KEY_MINIPROGRAM_RELEASE = "com.torbedor.iReader.isMiniprogramRelease";
    public static final String KEY_REALTIME_EVENT = "com.torbedor.iReader.beventRealTime";

    /**
     * Environment codes must stay the contiguous range 1 to 3, because isValidEnvType accepts any
     * value between ENV_GRAY and ENV_PRODUCTION inclusive.
     */
    public static class EnvType {
        /**
         * 灰度
         */
        public static final int ENV_GRAY = 1;
        /**
         * 自定义
         */
        public static final int ENV_CUSTOM = 2;
        /**
         * 线上
         */
        public static final int ENV_PRODUCTION = 3;
    }

    /**
     * 环境类型默认是线上.
     */
    public static int urlType = EnvType.ENV_PRODUCTION;
    /**
     * Key into hostUrls, used only when urlType is ENV_CUSTOM.
     */
    public static int configure = 0;
    /**
     * When non-empty, replaces URL_BASE_PHP, and in the gray and production sets also URL_BASE_R,
     * whichever environment is chosen.
     */
    public static String customHost = "";
    /**
     * Only the ENV_GRAY value has an effect: it switches the collection topics to their test
     * names.
     */
    public static int topic = EnvType.ENV_PRODUCTION;
    public static boolean miniprogramRelease = true;
    /**
     * Copied into EventConfig.isRealTime by applyConfig.
     */
    public static boolean realTimeEvent = false;
    public static boolean enabled = false;
    /** Set from the network diagnosis page: show plugin details. */
    public static boolean mShowPluginInfo = false;
    /**
     * Maps a host index to a base URL; key 0 is the fallback when useHostByIndex gets an index
     * that has no entry.
     */
    public static SparseArray<String> hostUrls = new SparseArray<>();


    static {
        // Runs at class load, so key 0 exists before any useHostByIndex lookup.
        initHosts();
    }

    private static void initHosts() {
        hostUrls.put(0, "https://prepare.books.example");
    }

    public static final void init() {
    }

    /**
     * For example 0 or 4 is rejected, so a corrupt stored value keeps the current setting.
     */
    private static boolean isValidEnvType(int type) {
        return type >= EnvType.ENV_GRAY && type <= EnvType.ENV_PRODUCTION;
    }

    private static void applyConfig() {
        // The check always passes because 3 lies in the 1..3 range, so urlType starts from
        // production on every call before the stored value is read.
        if (isValidEnvType(EnvType.ENV_PRODUCTION)) {
            urlType = EnvType.ENV_PRODUCTION;
        }
        // Preferences are read before the switch so that a stored environment selects which URL
        // set is applied.
        loadPreferences();
        switch (urlType) {
            case EnvType.ENV_GRAY:
                useGrayEnvironment();
                break;
            case EnvType.ENV_PRODUCTION:
                useProductionEnvironment();
                break;
            // The custom environment starts from the full production set and then replaces only
            // URL_BASE_PHP with the configured host.
            case EnvType.ENV_CUSTOM:
                useProductionEnvironment();
                useHostByIndex(configure);
                break;
            default:
                break;
        }
        if (topic == EnvType.ENV_GRAY) {
            useTestTopics();
        }
        com.torbedor.iReader.Platform.Collection.base.EventConfig.isRealTime = realTimeEvent;

        // The debug file is read last, so its environment wins over both the defaults and the
        // stored preferences.
        loadDebugConfigFile();
    }

    /**
     * 读取环境信息.
     */
    private static void loadPreferences() {
        SharedPreferences sp = IreaderApplication
                .getInstance()
                .getSharedPreferences(SP_NAME, APP.getPreferenceMode());

        // The current urlType is the default, so a missing key keeps production and an
        // out-of-range stored value is ignored.
        int envType = sp.getInt(KEY_URL_TYPE, urlType);
        if (isValidEnvType(envType)) {
            urlType = envType;
        }
        // The default is the urlType just loaded, so with no stored topic the topic follows the
        // environment; for example a stored gray environment also gives gray topics.
        envType = sp.getInt(KEY_TOPIC, urlType);
        if (isValidEnvType(envType)) {
            topic = envType;
        }
        miniprogramRelease = sp.getBoolean(KEY_MINIPROGRAM_RELEASE, true);
        realTimeEvent = sp.getBoolean(KEY_REALTIME_EVENT, false);
        // Each remaining key falls back to the field's current value, so a missing key leaves that
        // field unchanged.
        configure = sp.getInt(KEY_CONFIGURE, configure);
        customHost = sp.getString(KEY_CUSTOM_HOST, customHost);
        Device.CHANNEL_ID = sp.getString(KEY_CHANNEL, Device.CHANNEL_ID);
        Device.APP_UPDATE_VERSION = sp.getString(KEY_INNER_VERSION, Device.APP_UPDATE_VERSION);
    }

    /**
     * 读取保存的渠道号.
     */
    public static String getChannel() {
        // Reads the preferences on every call and falls back to the in-memory Device.CHANNEL_ID;
        // it does not write the result back to Device.
        return IreaderApplication
                .getInstance()
                .getSharedPreferences(SP_NAME, APP.getPreferenceMode())
                .getString(KEY_CHANNEL, Device.CHANNEL_ID);
    }

    /**
     * 读取 dg.dg 配置文件.
     */
    private static void loadDebugConfigFile() {
        // The file path is the SD root directory plus "dg.dg"; with no file, the preference-based
        // configuration stays as it is.
        boolean isFileExists = new File(SdCardUtil.getRootDir() + "dg.dg").exists();
        if (!isFileExists) {
            return;
        }
        String content = Util.readJson(SdCardUtil.getRootDir() + "dg.dg");
        if (TextUtils.isEmpty(content)) {
            return;
        }
        try {
            // A malformed file throws here and is only logged, so the earlier configuration stays
            // in effect.
            JSONObject json = new JSONObject(content.toString());
            // The channel and version are applied before the environment is read, so they take
            // effect whatever environment the file names.
            applyDeviceInfo(json);
            String env = json.optString("environment", "");
            // "1" selects gray URLs plus test topics. "2" only replaces URL_BASE_PHP through host
            // index 0 or customHost and keeps the other URLs already set. Any other value,
            // including a missing key, selects production.
            if (env.equals("1")) {
                useGrayEnvironment();
                useTestTopics();
            } else if (env.equals("2")) {
                useHostByIndex(0);
            } else {
                useProductionEnvironment();
            }
        } catch (Exception e) {
            LOG.E("DgConfig", e.toString());
        }
    }

    private static void applyDeviceInfo(JSONObject json) {
        String channel = json.optString("channelId", "");
        String version = json.optString("versionId", "");
        // Empty strings, which include missing keys, leave the current Device values unchanged.
        if (!TextUtils.isEmpty(channel)) {
            Device.CHANNEL_ID = channel;
        }
        if (!TextUtils.isEmpty(version)) {
            Device.APP_UPDATE_VERSION = version;
        }
    }

    private static void useHostByIndex(int index) {
        // A non-empty customHost wins over the table. Otherwise an unknown index falls back to key
        // 0; for example index 5 with only key 0 present yields the key 0 host.
        if (TextUtils.isEmpty(customHost)) {
            int position = hostUrls.indexOfKey(index);
            URL.URL_BASE_PHP = position >= 0 ? hostUrls.get(index) : hostUrls.get(0);
        } else {
            URL.URL_BASE_PHP = customHost;
        }
    }

    /**
     * 灰度环境.
     */
    private static void useGrayEnvironment() {
        URL.URL_BASE_PHP = "http://gray.books.example";

        URL.URL_BASE_R = "https://grayuc.books.example";
        URL.URL_SYS_BASE = "http://grayuc.books.example:22000";
        URL.URL_BASE_PUSH = "http://grayuc.books.example:8080";
        URL.URL_UC_BASE = "http://grayuc.books.example:8080";
        URL.URL_UC_HTTPS_BASE = "https://grayuc.books.example:443";
        URL.URL_BASE_CPS = "http://graytest.books.example";
        URL.URL_LOG_BASE = "http://203.0.113.16:7779";
        // Also moves the realtime reading topic to its test name.
        BID.TOPIC_REALTIME = "test.android.ireader.user.readtime";

        URL.URL_UC_REPORT = "https://grayuc.books.example";

        // This block repeats the assignments above for URL_BASE_PHP and URL_BASE_R so that a
        // custom host can replace both.
        if (TextUtils.isEmpty(customHost)) {
            URL.URL_BASE_PHP = "http://gray.books.example";
            URL.URL_BASE_R = "https://grayuc.books.example";
        } else {
            URL.URL_BASE_PHP = customHost;
            URL.URL_BASE_R = customHost;
        }
    }

    /**
     * 线上环境.
     */
    private static void useProductionEnvironment() {
        URL.URL_BASE_PHP = "https://ir.publisher.example";
        URL.URL_BASE_R = "https://ir.publisher.example";
        URL.URL_UC_BASE = "https://ir.publisher.example";
        URL.URL_UC_HTTPS_BASE = "https://ir.publisher.example";
        URL.URL_BASE_PUSH = "http://push.publisher.example";
        URL.URL_SYS_BASE = "http://sys.publisher.example";
        URL.URL_BASE_CPS = "http://ah2.publisher.example";
        URL.URL_LOG_BASE = "http://log.books.example";
        // Same override as in the gray set: a non-empty customHost replaces both URL_BASE_PHP and
        // URL_BASE_R.
        if (TextUtils.isEmpty(customHost)) {
            URL.URL_BASE_PHP = "https://ir.publisher.example";
            URL.URL_BASE_R = "https://ir.publisher.example";
        } else {
            URL.URL_BASE_PHP = customHost;
            URL.URL_BASE_R = customHost;
        }
    }


    /**
     * 切换为测试 topic.
     */
    private static void useTestTopics() {
        // Each collection topic gets a test-prefixed name; nothing here restores the original
        // names.
        com.torbedor.iReader.Platform.Collection.CollectionTopic.TOPIC_STATIC = "test.android.ireader.user.static";
        com.torbedor.iReader.Platform.Collection.CollectionTopic.TOPIC_BEHAVIOR = "test.android.ireader.user.behavior";
        com.torbedor.iReader.Platform.Collection.CollectionTopic.TOPIC_BEHAVIOR_V2 = "test.android.ireader.user.behaviorv2";
        com.torbedor.iReader.Platform.Collection.CollectionTopic.TOPIC_EXCEPTION = "test.android.ireader.exception";
        com.torbedor.iReader.Platform.Collection.CollectionTopic.TOPIC_FEEDBACK = "test.android.ireader.user.feedback";
        com.torbedor.iReader.Platform.Collection.CollectionTopic.TOPIC_NETWORK_EXCEPTION = "test.android.ireader.networking.exception";
        com.torbedor.iReader.Platform.Collection.CollectionTopic.TOPIC_TREADER_BEHAVIOR = "test.android.treader.user.behavior";
        com.torbedor.iReader.Platform.Collection.CollectionTopic.TOPIC_TREADER_EXCEPTION = "test.android.treader.exception";
        com.torbedor.iReader.Platform.Collection.CollectionTopic.TOPIC_CLICK_LOG = "test.android.ireader.clicklog ";
        com.torbedor.iReader.Platform.Collection.CollectionTopic.TOPIC_LOCAL_TXT_UPLOAD = "test.android.ireader.localtxt.upload";
        com.torbedor.iReader.Platform.Collection.CollectionTopic.TOPIC_REALTIME_EVENT = "test.android.ireader.realtime.event";
        com.torbedor.iReader.Platform.Collection.CollectionTopic.TOPIC_CLIENT_DATA = "test.android.ireader.user.clientdata";
        com.torbedor.iReader.Platform.Collection.CollectionTopic.TOPIC_EXPERIENCE = "test.android.ireader.user.experience";
        com.torbedor.iReader.Platform.Collection.CollectionTopic.TOPIC_FAILED = "test.android.ireader.failed";
        com.torbedor.iReader.Platform.Collection.CollectionTopic.TOPIC_USER_CLICK = "test.ireader.user.click";
        com.torbedor.iReader.Platform.Collection.CollectionTopic.TOPIC_USER_SHOWN_RT = "test.ireader.user.shown.rt";
        com.torbedor.iReader.Platform.Collection.CollectionTopic.TOPIC_USER_SHOWN = "test.ireader.user.shown";
        com.torbedor.iReader.Platform.Collection.CollectionTopic.TOPIC_ALL_APPS = "test.ireader.user.allapps";
        com.torbedor.iReader.Platform.Collection.CollectionTopic.TOPIC_APP_REPORT = "test.nd.app.report";
        com.torbedor.iReader.Platform.Collection.CollectionTopic.TOPIC_APP_LAUNCH = "test.nd.app.launch";
    }

}
