/*
 * Holds fixed names, file suffixes, keys and defaults for event collection, plus mutable static
 * settings that start at those defaults. The static settings are read by EventQueue and
 * EventUploader while writing and uploading log files.
 */
package com.torbedor.iReader.Platform.Collection.base;

/**
 * event中的各种常量
 */
public class EventConstants {
	/**
	 * 调试开关,开启时日志文件不加密
	 */
	public static boolean sDebugEnabled = false;
	
	/**
	 * 日志文件后缀
	 */
	public static final String CACHE_SUFFIX = ".sjbd";
	/**
	 * 压缩文件后缀
	 */
	public static final String ZIP_SUFFIX = ".iz";
	/**
	 * 自定义加解密秘钥
	 */
	public static final int FILE_SECRET = 20160624;
	/**
	 * 周期上传定时时间
	 */
	public static final int MSG_UPLOAD_TIMER = 1;

	public static final String SESSION_ID_KEY = "session_id";
	
	public static final String CLIENTDATA_SIGN_KEY = "clientdatasign";
	
	public static final String ALLOW_NETWORKTYPE_KEY = "allownetworktype";
	
	public static final String UPLOAD_TIMERMILLIS_KEY = "uploadtimermillis";
	
	public static final String SINGLE_UPLOAD_SIZE_KEY = "singleuploadsize";
	
	public static final String UPLOAD_INTERVAL_TIME_KEY = "uploadintervaltime";
	
	public static final String RESERVE_DAYS_KEY = "reservedays";
	
	/*============数据和JSON文件字段相关============*/
	public static final String CLIENTDATA_TYPE = "clientData";                  //对应数据type类型
	
	public static final String EVENT_INFOS_TYPE = "eventInfo";          // 对应eventInfos类型
	
	public static final String SESSIONS_TYPE = "sessions";                         // 对应sessions类型
	
	public static final String PAGES_TYPE = "pageInfo";               // 对应pages类型
	
	/**
	 * 15 * 60 * 1000 = 900000 milliseconds.
	 */
	public static final long DEFAULT_UPLOAD_INTERVAL_TIME = 15*60*1000;
	
	public static final int DEFAULT_RESERVE_DAYS = 30;
	
	/**
	 * 30 * 1024 * 10 = 307200 bytes; EventUploader stops adding files to a batch once their total
	 * passes this.
	 */
	public static final long DEFAULT_SINGLE_UPLOAD_SIZE = 30*1024*10;
	
	//上传文件后暂停的间隔时间
	public static final int DEFAULT_UPLOAD_TIMERMILLIS = 100;
	
	public static final String DEFAULT_ALLOW_NETWORKTYPE = "-1";
	public static final String JSON_KEY_BASIC_UPLOADURL = "uploadUrl";
	public static final String JSON_KEY_BASIC_MSGSIZE = "messageSize";
	public static final String JSON_KEY_BASIC_NETWORKTYPE = "networkType";
	public static final String JSON_KEY_BASIC_UPLOADTIME = "uploadTime";
	public static final String JSON_KEY_BASIC_RESERVEDAYS = "reserveDays";
	public static final String JSON_KEY_BASIC_UPLOADLOGINTERVAL = "uploadLogInterval";
	// imei唯一性标识
	public static final String IMEI_KEY = "imei_key";
	public static final String IMEI_COUNT_KEY = "imei_count_key";
	
	/**
	 * 当前自动上传的最小时间间隔,默认15分钟
	 */
	public static long sUploadTimerMillis = DEFAULT_UPLOAD_INTERVAL_TIME;
	/**
	 * 当前本地记录的日志保存天数,默认30天
	 */
	public static int sReserveDays =DEFAULT_RESERVE_DAYS;
	/**
	 * 当前单次上传数据流量限制，默认300k
	 */
	public static long sSingleUploadSize =DEFAULT_SINGLE_UPLOAD_SIZE;
	
	/**
	 * 当前日志文件夹中符合上传条件的日志文件，会拆分上传，每次上传间隔的时间
	 */
	public static int sUploadintervalTime =DEFAULT_UPLOAD_TIMERMILLIS;
	/**
	 * 当前允许上传日志的网络环境
	 */
	public static String sAllowNetWorkType =DEFAULT_ALLOW_NETWORKTYPE;
	
}
