/*
 * Keeps the channel-error upload settings in shared preferences through SPHelper, with static
 * caches that fill lazily on first read. Builds two preconfigured MonitorUploader setups: the
 * general monitor log uploader, with a flush-lock listener and user metadata, and the HTTP-channel
 * error uploader, with a size limit and a listener that clears its directory after success.
 * uploadMonitor runs the general upload on a named background thread, optionally after a
 * file-system scan driven by a config file.
 */
package com.torbedor.monitor;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.CollectionUtil;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.networkDiagnose.errorUpload.NetworkErrorUploader;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;

import java.io.FileInputStream;
import java.io.InputStream;

public class MonitorUtil {

  public static final String SP_KEY_MONITOR_CHANNEL_ERR_TIME_OUT = "mt_channel_err_timeout";

  public static final String SP_KEY_MONITOR_CHANNEL_ERR_UP_URL = "mt_channel_err_upload_url";

  public static final String SP_KEY_MONITOR_CHANNEL_ERR_UP_ENABLE = "mt_channel_err_upload_enable";

  public static final String SP_KEY_MONITOR_CHANNEL_ERR_MAX_SIZE = "mt_channel_err_maxsize";

  /**
   * Example: 100 * 1024 = 102400 bytes.
   */
  public static final int DEFAULT_MAX_SIZE_UPLOAD_CHANNEL_ERR = 100 * 1024; // 100k

  public static final String DEFAULT_URL_UPLOAD_CHANNEL_ERR = URL.URL_LOG_AGENT;

  /**
   * This path is checked before the bundled asset config.
   */
  @SuppressLint("SdCardPath")
  public static final String FILE_CONFIG_CUSTOM = "/sdcard/monitor.conf";

  public static final String FILE_CONFIG_DEFAULT = "inner_monitor_config.txt";

  /**
   * An empty suffix makes accept() take every non-empty readable file in the log directory.
   */
  public static final String FILE_EXT_STR = "";

  public static final int TOPIC_ID_HTTP_CHANNEL = 0;

  public static final int TOPIC_ID_ERR_STREAM = 1;

  public static final int TOPIC_ID_FILE_SYSTEM = 2;

  public static final int TOPIC_ID_HTTP_ERROR = 3;

  public static final String THREAD_NAME_MONITOR_UPLOADER = "Thread_MonitorUpload";

  /**
   * Cache filled from preferences on first read.
   */
  public static String mUploadChannelErrUrl;

  public static int mUploadMaxSize;

  /**
   * Applies the wait time to the handler immediately and also persists it for later reads.
   */
  public static void setMonitorChannelErrWaitTime(long waitTime) {
    MonitorChannelErrorHandler.setWaitTime(waitTime);
    SPHelper.getInstance().setLong(SP_KEY_MONITOR_CHANNEL_ERR_TIME_OUT, waitTime);
  }

  /**
   * Returns 0 when no value was ever stored.
   */
  protected static long getMonitorChannelErrWaitTime() {
    return SPHelper.getInstance().getLong(SP_KEY_MONITOR_CHANNEL_ERR_TIME_OUT, 0);
  }

  /**
   * Empty URLs are ignored, so the previous value stays in force.
   */
  public static void setMonitorChannelErrUploadUrl(String url) {
    if (!TextUtils.isEmpty(url)) {
      mUploadChannelErrUrl = url;
      SPHelper.getInstance().setString(SP_KEY_MONITOR_CHANNEL_ERR_UP_URL, url);
    }
  }

  /**
   * Loads from preferences only while the cache is empty, falling back to URL_LOG_AGENT.
   */
  protected static String getMonitorChannelErrUploadUrl() {
    if (TextUtils.isEmpty(mUploadChannelErrUrl)) {
      mUploadChannelErrUrl = SPHelper.getInstance().getString(SP_KEY_MONITOR_CHANNEL_ERR_UP_URL, DEFAULT_URL_UPLOAD_CHANNEL_ERR);
    }
    return mUploadChannelErrUrl;
  }

  /**
   * Non-positive sizes are ignored.
   */
  public static void setMonitorChannelErrUploadMaxSize(int size) {
    if (size > 0) {
      mUploadMaxSize = size;
      SPHelper.getInstance().setInt(SP_KEY_MONITOR_CHANNEL_ERR_MAX_SIZE, size);
    }
  }

  /**
   * Any cached value of 0 or less triggers a reload. With nothing stored this gives the
   * 102400-byte default.
   */
  public static int getMonitorChannelErrUploadMaxSize() {
    if (mUploadMaxSize <= 0) {
      mUploadMaxSize = SPHelper.getInstance().getInt(SP_KEY_MONITOR_CHANNEL_ERR_MAX_SIZE, DEFAULT_MAX_SIZE_UPLOAD_CHANNEL_ERR);
    }
    return mUploadMaxSize;
  }

  /**
   * Off unless it was explicitly enabled.
   */
  protected static boolean isEnableMonitorChannelErrUpload() {
    return SPHelper.getInstance().getBoolean(SP_KEY_MONITOR_CHANNEL_ERR_UP_ENABLE, false);
  }

  public static void setEnableMonitorChannelErrUpload(boolean enable) {
    SPHelper.getInstance().setBoolean(SP_KEY_MONITOR_CHANNEL_ERR_UP_ENABLE, enable);
  }

  /**
   * Any exception is reported with the uploader's URL, or with an empty URL if it failed before
   * the uploader existed, such as while reading the config.
   */
  public static final void uploadMonitor(final boolean monFileSystem) {
    Thread thread = new Thread(new Runnable() {

      @Override
      public void run() {
        MonitorUploader uploader = null;
        try {
          // With a custom config file present it wins; otherwise the asset copy is used. The whole
          // text is handed to MonitorEnv.
          if (monFileSystem) {
            MonitorEnv monitorEnv = new MonitorEnv();
            String pathCustom = FILE_CONFIG_CUSTOM;
            String pathDefault = FILE_CONFIG_DEFAULT;
            String fileConfig = "";
            InputStream in = null;
            if (FILE.isExist(pathCustom)) {
              in = new FileInputStream(pathCustom);
            } else {
              AssetManager am = APP.getAppContext().getAssets();
              in = am.open(pathDefault);
            }
            fileConfig = Util.readString(in);
            monitorEnv.monitorFileSystem(fileConfig);
          }
          String metaData = "";
          // This JSON becomes the MetaData zip entry.
          metaData = String.format("{\"user_id\":\"%s\"}", Account.getInstance().getUserName());
          uploader = getMonitorUploader(metaData);
          uploader.upload();
        } catch (Exception e) {
          String url = "";
          if (uploader != null) {
            url = uploader.getUploadUrl();
          }
          NetworkErrorUploader.getInstance().postMonitorNetError(url, e, 0);
        }
      }
    });
    thread.setName(THREAD_NAME_MONITOR_UPLOADER);
    thread.start();
  }

  /**
   * Compression and encryption are on with a 2-file limit. No size key is set, so there is no byte
   * limit.
   */
  private static final Bundle getMonitorLogBundle(String metaData) {
    Bundle bundle = new Bundle();
    bundle.putString(MonitorUploader.BUNDLE_KEY_ENABLE_ADD_META, metaData);
    bundle.putBoolean(MonitorUploader.BUNDLE_KEY_ENABLE_COMPRESS, true);
    bundle.putBoolean(MonitorUploader.BUNDLE_KEY_ENABLE_ENCRYPT, true);
    bundle.putInt(MonitorUploader.BUNDLE_KEY_MAX_UPLOAD_FILE, MonitorUploader.MAX_UPLOAD_FILE_COUNT);
    return bundle;
  }

  /**
   * Allows up to 3 files, with the byte budget taken from the persisted channel-error maximum.
   */
  private static final Bundle getMonitorLogErrorBundle() {
    Bundle bundle = new Bundle();
    bundle.putBoolean(MonitorUploader.BUNDLE_KEY_ENABLE_COMPRESS, true);
    bundle.putBoolean(MonitorUploader.BUNDLE_KEY_ENABLE_ENCRYPT, true);
    bundle.putInt(MonitorUploader.BUNDLE_KEY_MAX_UPLOAD_FILE, 3);
    bundle.putInt(MonitorUploader.BUNDLE_KEY_MAX_UPLOAD_SIZE, getMonitorChannelErrUploadMaxSize());
    return bundle;
  }

  public static final MonitorUploader getMonitorUploader(String metaData) {
    MonitorUploader uploader = new MonitorUploader(PATH.getMonitorLogPath(), FILE_EXT_STR, URL.URL_LOG_AGENT, CollectionUtil.CONFIG_TOPIC_CONNECT_LOG);
    // The queue is flushed and locked before the files are listed, so pending entries are on disk,
    // and unlocked after the upload whether it succeeded or not.
    uploader.setOnMonitorUploadListener(new MonitorUploader.OnMonitorUploadListener() {

      // flushed and locked while the upload runs
      MonitorQueueHandler mMonitorQueueHandler = APP.getMonitorQueueHandler();

      @Override
      public void onBeforeUpload(MonitorUploader uploader) {
        if (mMonitorQueueHandler != null)
          mMonitorQueueHandler.flushAndLock();
      }

      @Override
      public void onAfterUpload(MonitorUploader uploader, boolean success) {
        if (mMonitorQueueHandler != null)
          mMonitorQueueHandler.unlockFlush();
      }
    });
    Bundle data = getMonitorLogBundle(metaData);
    uploader.setMonitorParams(data);
    return uploader;
  }

  /**
   * Returns null when the constructor throws, for example on an empty path or URL, so callers must
   * check for null.
   */
  public static final MonitorUploader getUploaderForChannelError() {
    MonitorUploader uploader = null;
    try {
      uploader = new MonitorUploader(PATH.getMonitorHttpChannelErrLogPath(), FILE_EXT_STR, getMonitorChannelErrUploadUrl(), CollectionUtil.CONFIG_TOPIC_CONNECT_ERR_LOG);
      uploader.setOnMonitorUploadListener(new MonitorUploader.OnMonitorUploadListener() {

        @Override
        public void onBeforeUpload(MonitorUploader uploader) {
        }

        @Override
        public void onAfterUpload(MonitorUploader uploader, boolean success) {
          // Clears the whole directory only after a confirmed success, so failed uploads keep
          // their files for the next attempt; files outside the selected set are removed too.
          if (success) {
            FILE.deleteFilesInDirectory(PATH.getMonitorHttpChannelErrLogPath());
          }
        }
      });
      Bundle data = getMonitorLogErrorBundle();
      uploader.setMonitorParams(data);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return uploader;
  }

}
