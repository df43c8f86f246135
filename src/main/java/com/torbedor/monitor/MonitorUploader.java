/*
 * Collects readable, non-empty files with a given name suffix from a log directory and keeps the
 * highest-numbered ones within a file-count and optional byte budget. It zips them into one entry,
 * adding optional metadata, can AES-encrypt the zip, and posts the bytes to a collection endpoint.
 * Callers construct an instance and call setMonitorParams before upload(), because unset fields
 * mean no compression, no encryption and a file limit of 0. A listener wraps each run:
 * onBeforeUpload comes before files are listed, and onAfterUpload comes from a finally block with
 * the result. The temporary zip in the cache directory is removed on exit.
 */
package com.torbedor.monitor;

import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.Platform.Collection.CollectionHttpChannel;
import com.torbedor.iReader.Platform.Collection.CollectionUtil;
import com.torbedor.iReader.Platform.PlatformUtil;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.networkDiagnose.errorUpload.NetworkErrorUploader;
import com.torbedor.iReader.tools.AES;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.RSA;
import com.torbedor.iReader.tools.Util;
import com.torbedor.report.ReportManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;

public class MonitorUploader {

  /**
   * onAfterUpload is called on every exit from upload(), including early returns and exceptions;
   * success is true only when the server answered with code 0.
   */
  public interface OnMonitorUploadListener {

    void onBeforeUpload(MonitorUploader uploader);

    void onAfterUpload(MonitorUploader uploader, boolean success);
  }

  public static final String LOG_TAG = "MonitorUploader";

  public static final String BUNDLE_KEY_ENABLE_COMPRESS = "compress";

  public static final String BUNDLE_KEY_ENABLE_ENCRYPT = "encrypt";

  public static final String BUNDLE_KEY_ENABLE_ADD_META = "metaData";

  /**
   * Byte budget for the files picked; 0 or a missing key turns the size limit off.
   */
  public static final String BUNDLE_KEY_MAX_UPLOAD_SIZE = "maxSize";

  /**
   * Number of newest files to consider; MAX_UPLOAD_FILE_COUNT is used when the key is absent.
   */
  public static final String BUNDLE_KEY_MAX_UPLOAD_FILE = "maxFiles";

  public static final int MAX_UPLOAD_FILE_COUNT = 2;

  /**
   * RSA public key that wraps each upload's random AES key, so the receiver can recover it.
   */
  public static final String RSA_PUB_MONITOR = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCoGH8Tu/s3vsV6EIcMwHjRP3ZcOoeWW"
      + "+B+Sd+dM6ekcKTDfTZD2bCH+QtorYUHL7nDYgWluapPPeol7RClS/GYOaIc5iSusOZgu2CxILE5UijsUw5jjxeXDI5UbACbUNFIMrBn76Q15ycyK5IByhuo/eYXWZc1IXGQCQttzEblZwIDAQAB";

  /**
   * Every selected log file is written back to back into this single zip entry, so the receiver
   * sees one concatenated stream.
   */
  protected static final String ZIP_DATA = "LogData";

  protected static final String ZIP_META = "MetaData";

  protected static final String CHARSET = "utf-8";

  protected int mMaxUploadSize;

  protected String mUploadUrl;

  protected String mLogPath;

  protected String mLogTopic;

  protected String mLogSuffix;

  protected String mMetaData;

  protected OnMonitorUploadListener mListener;

  protected boolean mEnableCompress;
  protected boolean mEnableEncrypt;
  protected int mMaxFileCount;

  /**
   * Throws IllegalArgumentException when the path, topic or resulting URL is empty. The suffix is
   * not checked, and an empty suffix matches every file name.
   */
  public MonitorUploader(String monitorLogPath, String logSuffix, String logUploadUrl, String logTopic) {
    mLogPath = monitorLogPath;
    mLogTopic = logTopic;
    mLogSuffix = logSuffix;
    // Only the connect-error topic keeps the caller's URL; every other topic ignores logUploadUrl
    // and gets a random-host log_agent URL.
    if (CollectionUtil.CONFIG_TOPIC_CONNECT_ERR_LOG.equalsIgnoreCase(logTopic)) {
      mUploadUrl = logUploadUrl;
    } else {
      // The user id and timestamp are fixed here at construction, so every upload() on the same
      // instance sends the same ts.
      mUploadUrl = String.format(ReportManager.getRadomHost() + "log_agent/pflog?user_id=%s&ts=%s", Account.getInstance().getUserName(), System.currentTimeMillis());
    }
    if (TextUtils.isEmpty(mLogPath) || TextUtils.isEmpty(mLogTopic) || TextUtils.isEmpty(mUploadUrl)) {
      throw new IllegalArgumentException("MonitorUpload <init>");
    }
  }

  /**
   * Missing boolean keys read as false and missing metadata reads as null. Call this before
   * upload(), since a file limit of 0 selects nothing.
   */
  public void setMonitorParams(Bundle params) {
    mEnableCompress = params.getBoolean(BUNDLE_KEY_ENABLE_COMPRESS);
    mEnableEncrypt = params.getBoolean(BUNDLE_KEY_ENABLE_ENCRYPT);
    mMetaData = params.getString(BUNDLE_KEY_ENABLE_ADD_META);
    mMaxFileCount = params.getInt(BUNDLE_KEY_MAX_UPLOAD_FILE, MAX_UPLOAD_FILE_COUNT);
    mMaxUploadSize = params.getInt(BUNDLE_KEY_MAX_UPLOAD_SIZE, 0);
  }

  public static final String FILE_TMP = "mtmp.zip";

  public static final String FILE_ENC = "menc.zip";

  public void upload() {
    // mMaxUploadSize of 0 means there is no byte limit.
    boolean sizeLimitEnabled = mMaxUploadSize != 0;
    boolean success = false;
    LOG.E("LOG", "MonitorLogPath:" + mLogPath);
    LOG.E("LOG", "MonitorLogUploadUrl:" + mUploadUrl);
    LOG.E("LOG", "MonitorLogMaxSize:" + mMaxUploadSize);
    LOG.E("LOG", "MonitorLogCompress:" + mEnableCompress);
    LOG.E("LOG", "MonitorLogEncrypt:" + mEnableEncrypt);
    String realUploadFile = null;
    String tmpFile = PATH.getCacheDirInternal() + FILE_TMP;
    String encFile = PATH.getCacheDir() + FILE_ENC;
    try {
      if (mListener != null) {
        mListener.onBeforeUpload(this);
      }
      // Null means the directory does not exist; an empty list means no file matched.
      List<File> filesToUpload = accept();
      if (filesToUpload == null || filesToUpload.isEmpty()) {
        LOG.E("LOG", "No file to upload");
        NetworkErrorUploader.getInstance().postMonitorNetError(mUploadUrl, new NullPointerException("No file to upload"), 0);
        return;
      }
      // Sorts ascending by the file name read as an integer, so the newest numbered logs come
      // last. Example: names "10", "3", "x" sort as x (0), 3, 10.
      Collections.sort(filesToUpload, new Comparator<File>() {

        @Override
        public int compare(File lhs, File rhs) {
          int l = 0;
          int r = 0;
          try {
            l = Integer.parseInt(lhs.getName());
          } catch (Exception e) {
            // names that are not numbers keep order 0
          }
          try {
            r = Integer.parseInt(rhs.getName());
          } catch (Exception e) {
            // names that are not numbers keep order 0
          }
          // A file compared with itself gives 0 even if its name is not a number.
          return lhs.equals(rhs) ? 0 : l - r;
        }
      });
      int fileCount = filesToUpload.size();
      // Takes min(count, limit) from the tail. Example: 5 sorted files with a limit of 2 give
      // subList(3, 5), the two highest-numbered files.
      int maxCount = fileCount > mMaxFileCount ? mMaxFileCount : fileCount;
      // keep the last files of the sorted list
      filesToUpload = filesToUpload.subList(fileCount - maxCount, fileCount);
      // Reached when mMaxFileCount is 0, which happens if setMonitorParams was never called.
      if (filesToUpload.isEmpty()) {
        NetworkErrorUploader.getInstance().postMonitorNetError(mUploadUrl,
                                                               new NullPointerException("sizeableFiles.isEmpty()"), 0);
        return;
      }
      // filter the files for upload by size.
      int size = 0;
      int stopIndex = 0;
      fileCount = filesToUpload.size();
      // Walks from the newest file backwards, adding up sizes, and stops at the first file that
      // would exceed the budget. Example: sizes 60k then 50k (oldest to newest) with a 100k limit:
      // 50k fits (stopIndex 1), then 110k breaks, so only the newest is sent.
      for (int i = filesToUpload.size() - 1; i >= 0; i--) {
        size += filesToUpload.get(i).length();
        if (sizeLimitEnabled) {
          if (size > mMaxUploadSize) {
            break;
          }
        }
        stopIndex++;
      }
      // Zero means even the newest file alone is larger than the budget.
      if (stopIndex == 0) {
        LOG.E("LOG", "file is too large for upload");
        NetworkErrorUploader.getInstance().postMonitorNetError(mUploadUrl,
                                                               new IllegalArgumentException("file is too large for upload"), 0);
        return;
      }
      // The last stopIndex files, still in ascending order, so the oldest selected file is written
      // first.
      List<File> sizeableFiles = filesToUpload.subList(fileCount - stopIndex, fileCount);
      if (mEnableCompress) {
        if (!compress(sizeableFiles, tmpFile)) {
          LOG.E("LOG", "file compress fail for upload");
          NetworkErrorUploader.getInstance().postMonitorNetError(mUploadUrl,
                                                                 new IllegalArgumentException("file compress fail for upload"), 0);
          return;
        }
      } else {
        // Without compression only the oldest selected file is copied, and no metadata is added.
        if (sizeableFiles.size() > 0) {
          FILE.copyFileUsingFileChannels(sizeableFiles.get(0).getAbsolutePath(), tmpFile);
        }
      }
      String encryptKey = null;
      if (mEnableEncrypt) {
        // A fresh key is made for each upload; doUpload RSA-wraps it into the request header.
        encryptKey = AES.getRandomKey();
        if (!encrypt(tmpFile, encFile, encryptKey)) {
          LOG.E("LOG", "file encrypt fail for upload");
          NetworkErrorUploader.getInstance().postMonitorNetError(mUploadUrl,
                                                                 new IllegalArgumentException("file encrypt fail for upload"), 0);
          return;
        }
        realUploadFile = encFile;
        success = doUpload(realUploadFile, encryptKey);
      } else {
        realUploadFile = tmpFile;
        success = doUpload(realUploadFile, null);
      }
    } catch (Exception e) {
      e.printStackTrace();
      NetworkErrorUploader.getInstance().postMonitorNetError(mUploadUrl, e, 0);
    } finally {
      // Runs on every exit path, including early returns, so the listener's flush lock is always
      // released.
      FILE.delete(tmpFile);
      FILE.delete(realUploadFile);
      if (mListener != null) {
        mListener.onAfterUpload(this, success);
      }
    }
  }

  public void setOnMonitorUploadListener(OnMonitorUploadListener listener) {
    mListener = listener;
  }

  /**
   * Protected so subclasses can change which files are chosen. The filter adds matching files to
   * the list as a side effect; the array returned by listFiles is not used.
   */
  protected List<File> accept() {
    File monDirectory = new File(mLogPath);
    if (!monDirectory.exists()) {
      return null;
    }
    final List<File> files = new ArrayList<File>();
    monDirectory.listFiles(new FileFilter() {
      @Override
      public boolean accept(File pathname) {
        if (pathname != null && pathname.length() > 0 && pathname.getName().endsWith(mLogSuffix) && pathname.canRead()) {
          files.add(pathname);
          return true;
        }
        return false;
      }
    });
    return files;
  }

  /**
   * Reads the whole file into memory and rejects a missing file, empty data or an empty URL. With
   * a key it frames the body as header length, JSON header, log length, log bytes, using
   * CollectionHttpChannel.transformInt2Bytes for both lengths. Without a key the raw file bytes
   * are posted.
   */
  private boolean doUpload(String file, String aesKey) {
    final int BUFFERLEN = 1024 * 4;
    String url = mUploadUrl;
    String topid = mLogTopic;
    byte[] buf = new byte[BUFFERLEN];
    int len = 0;
    BufferedInputStream in = null;
    ByteArrayOutputStream bos = null;
    try {
      File upFile = new File(file);
      if (!upFile.exists()) {
        NetworkErrorUploader.getInstance().postMonitorNetError(mUploadUrl, new NullPointerException("zip file no exists"), 0);
        return false;
      }
      bos = new ByteArrayOutputStream();
      in = new BufferedInputStream(new FileInputStream(upFile));
      while ((len = in.read(buf, 0, BUFFERLEN)) > 0) {
        bos.write(buf, 0, len);
      }
      if (bos.size() <= 0) {
        LOG.E(LOG_TAG, "Upload empty data!");
        NetworkErrorUploader.getInstance().postMonitorNetError(mUploadUrl, new IllegalArgumentException("Upload empty data!"), 0);
        return false;
      }

      if (PlatformUtil.isEmpty(url)) {
        LOG.E(LOG_TAG, "Upload url error!");
        NetworkErrorUploader.getInstance().postMonitorNetError(mUploadUrl, new IllegalArgumentException("Upload url error!"), 0);
        return false;
      }
      CollectionHttpChannel hc = new CollectionHttpChannel();
      String response = null;
      if (!TextUtils.isEmpty(aesKey)) {
        url += "&encrypt_method=1";
        // The plain AES key is replaced by its RSA-encrypted form before it goes into the header.
        aesKey = RSA.encrypt(aesKey, RSA_PUB_MONITOR);
        LOG.d("aes2 doUpload encryptKey: " + aesKey);
        JSONObject encrpytMeta = new JSONObject();
        encrpytMeta.put("aesKey", aesKey);
        encrpytMeta.put("encrypt_method", "1");
        String headerData = encrpytMeta.toString();
        // head and data len;
        byte[] headerDataBytes = headerData.getBytes();
        byte[] headLen = CollectionHttpChannel.transformInt2Bytes(headerDataBytes.length);
        byte[] logDataBytes = bos.toByteArray();
        byte[] logLen = CollectionHttpChannel.transformInt2Bytes(logDataBytes.length);
        // The log bytes were already copied out by toByteArray, so the buffer can be reused for
        // the framed body.
        bos.reset();// clear and write the len and data
        bos.write(headLen);
        bos.write(headerDataBytes);
        bos.write(logLen);
        bos.write(logDataBytes);
      }
      response = hc.postUrlString(topid, url, bos.toByteArray());
      LOG.E(LOG_TAG, "RESPONSE:" + response);
      return isResponseSuccess(response);
    } catch (Exception e) {
      NetworkErrorUploader.getInstance().postMonitorNetError(mUploadUrl, e, 0);
      e.printStackTrace();
    } finally {
      Util.close(in);
      Util.close(bos);
    }
    return false;
  }

  /**
   * All files go into the ZIP_DATA entry. putNextEntry closes that entry before the optional UTF-8
   * metadata entry starts. Any exception returns false and leaves whatever partial zip was
   * written.
   */
  private boolean compress(List<File> files, String zipPath) {
    final int BUFFLEN = 1024 * 4;
    byte[] buff = new byte[BUFFLEN];
    BufferedInputStream bis = null;
    ZipOutputStream zos = null;
    int len = -1;
    boolean result = false;
    try {
      zos = new ZipOutputStream(new FileOutputStream(zipPath));
      zos.putNextEntry(new ZipEntry(ZIP_DATA));
      for (File file : files) {
        LOG.E("LOG", "Write File:" + file.getAbsolutePath());
        bis = new BufferedInputStream(new FileInputStream(file), BUFFLEN);
        while ((len = bis.read(buff)) != -1) {
          zos.write(buff, 0, len);
        }
        FILE.close(bis);
        zos.flush();
      }
      if (!TextUtils.isEmpty(mMetaData)) {
        zos.putNextEntry(new ZipEntry(ZIP_META));
        zos.write(mMetaData.getBytes(CHARSET));
        zos.flush();
      }
      zos.closeEntry();
      result = true;
    } catch (Exception e) {
      result = false;
    } finally {
      FILE.close(zos);
      FILE.close(bis);
    }
    return result;
  }

  private boolean encrypt(String srcFile, String encFile, String aesKey) throws Exception {
    return AES.encryptFile(aesKey, srcFile, encFile);
  }

  /**
   * Succeeds only when the response is JSON whose integer "code" is 0. Empty text, non-JSON or a
   * missing code count as failure.
   */
  private boolean isResponseSuccess(String response) {
    if (!TextUtils.isEmpty(response)) {
      try {
        JSONObject json = new JSONObject(response);
        int code = json.getInt("code");
        return code == 0;
      } catch (Exception e) {
        // unparsable response counts as failure
      }
    }
    return false;
  }

  public String getUploadUrl() {
    return mUploadUrl;
  }
}
