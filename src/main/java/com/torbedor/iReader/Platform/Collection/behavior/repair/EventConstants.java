/*
 * Collects the keys, defaults and mutable settings for event collection and upload: preference
 * keys, JSON field names, file suffixes and tunable limits. The non-final statics are shared
 * across the process and start from the defaults defined here.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

@Deprecated
public class EventConstants {

    public static final String RESERVE_DAYS_KEY = "reservedays";

    public static final String SINGLE_UPLOAD_SIZE_KEY = "singleuploadsize";

    public static final String ALLOW_NETWORKTYPE_KEY = "allownetworktype";

    public static final String UPLOAD_TIMERMILLIS_KEY = "uploadtimermillis";

    public static final String UPLOAD_INTERVAL_TIME_KEY = "uploadintervaltime";

    public static final String JSON_KEY_BASIC_UPLOADTIME = "uploadTime";

    public static final String JSON_KEY_BASIC_MSGSIZE = "messageSize";

    public static final String JSON_KEY_BASIC_NETWORKTYPE = "networkType";

    public static final String JSON_KEY_BASIC_RESERVEDAYS = "reserveDays";

    public static final String JSON_KEY_BASIC_UPLOADLOGINTERVAL = "uploadLogInterval";

    public static final String JSON_KEY_BASIC_UPLOADURL = "uploadUrl";

    /**
     * 300 * 1024 = 307200 bytes.
     */
    public static final long DEFAULT_SINGLE_UPLOAD_SIZE = 300 * 1024;

    public static final int DEFAULT_UPLOAD_TIMERMILLIS = 100;

    /**
     * 15 * 60 * 1000 = 900000 ms, that is 15 minutes.
     */
    public static final long DEFAULT_UPLOAD_INTERVAL_TIME = 15 * 60 * 1000;

    public static final int DEFAULT_RESERVE_DAYS = 30;

    /**
     * EventUtil.allowUpload treats this "-1" value as "no network restriction".
     */
    public static final String DEFAULT_ALLOW_NETWORKTYPE = "-1";

    /**
     * These public non-final statics can be changed from anywhere at run time; readers see
     * whatever value was assigned last.
     */
    public static boolean sDebugEnabled = false;

    /**
     * Starts at DEFAULT_UPLOAD_INTERVAL_TIME (900000), not at DEFAULT_UPLOAD_TIMERMILLIS.
     */
    public static long sUploadTimerMillis = DEFAULT_UPLOAD_INTERVAL_TIME;

    public static int sReserveDays = DEFAULT_RESERVE_DAYS;

    public static long sSingleUploadSize = DEFAULT_SINGLE_UPLOAD_SIZE;

    /**
     * Starts at DEFAULT_UPLOAD_TIMERMILLIS (100), not at the interval default.
     */
    public static int sUploadintervalTime = DEFAULT_UPLOAD_TIMERMILLIS;

    /**
     * A comma-separated list of allowed network type numbers, which allowUpload compares as
     * strings; the default value turns the check off.
     */
    public static String sAllowNetWorkType = DEFAULT_ALLOW_NETWORKTYPE;

    public static final String CLIENTDATA_TYPE = "clientData";

    public static final int MSG_UPLOAD_TIMER = 1;

    public static final int FILE_SECRET = 20160624;

    public static final String SESSIONS_TYPE = "sessions";

    public static final String EVENT_INFOS_TYPE = "eventInfo";

    public static final String PAGES_TYPE = "pageInfo";

    public static final String CACHE_SUFFIX = ".sjbd";

    public static final String ZIP_SUFFIX = ".iz";

    /**
     * Preference key under which generateSession stores the latest session ID, including "unknown"
     * after a failure.
     */
    public static final String SESSION_ID_KEY = "session_id";

    public static final String CLIENTDATA_SIGN_KEY = "clientdatasign";

    /**
     * getClientDataMap writes IMEI_KEY to record whether the last read found an IMEI, and
     * IMEI_COUNT_KEY to count the reads that found none.
     */
    public static final String IMEI_KEY = "imei_key";

    public static final String IMEI_COUNT_KEY  = "imei_count_key";
}
