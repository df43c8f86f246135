/*
 * Holds the string keys for intent extras and bundles in the voice code and the media file
 * suffixes. It also has a debug-only timer that logs the time elapsed between labelled calls.
 */
package com.torbedor.iReader.voice;

import com.vellelor.iReaderFree.BuildConfig;
import com.torbedor.iReader.tools.LOG;

public class Constants {
	public static final String SUFFIX_MEDIA_ONLINE="."+"online"; //在线书标记文件 为标记可用播放地址路径
	public static final String SUFFIX_MEDIA_TOKEN="."+"token"; //在线书 用户验证
	public static final String SUFFIX_MEDIA_FILE=".abk"; // media扩展名 

	/**
	 * Log tag used by consumptionTime.
	 */
	public static final String TAG_PLAY_NET_FAST = "play_net_fast";
	public static final String DATA_REQTYPE = "reqType";//类型
	public static final String DATA_ALBUM_ID= "albumId";
	public static final String DATA_AUDIO_ID= "audioId";
	public static final String DATA_DOWNLOAD_ID_LIST = "downloadIdList"; //下载id列表
	public static final String DATA_IS_PLAY = "isPlay";

	/**
	 * Time and label of the previous consumptionTime call. Because lastTime starts at 0, the first
	 * call reports the full epoch time.
	 */
	private static long lastTime = 0;
	private static String lastFunction;

	/**
	 * In debug builds, logs and returns the milliseconds since the previous call. Example: calls
	 * labelled a then b 250 ms apart log "function:a---b  250" and return 250. Release builds
	 * return 0 and leave the state unchanged. Synchronized so the time and the label always change
	 * together.
	 */
	public static synchronized long consumptionTime(String currentFunction) {
		if(BuildConfig.DEBUG == true) {
			long currTime = System.currentTimeMillis() - lastTime;
			LOG.I(TAG_PLAY_NET_FAST,"function:"+lastFunction+"---" + currentFunction + "  "+ currTime);
			lastTime = System.currentTimeMillis();
			lastFunction = currentFunction;

			return currTime;
		}

		return 0;
	}
}
