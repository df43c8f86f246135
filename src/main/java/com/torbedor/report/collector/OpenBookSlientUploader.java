/*
 * Sends open-book failure data to the log service in the background, with no user interaction. One
 * instance owns one background HandlerThread, and post queues each report map onto it. upload then
 * wraps the map with the accumulated error record and builds public device parameters. It signs
 * the parameter set and POSTs it to a host from ReportManager. addErrorRecord and clearErrorRecord
 * change the error record on the UI thread, and generateFinalParams reads and empties it on the
 * background thread, all under the instance lock.
 */
package com.torbedor.report.collector;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.v4.util.ArrayMap;

import com.vellelor.iReaderFree.BuildConfig;
import com.torbedor.iReader.Platform.Collection.behavior.repair.EventUtil;
import com.torbedor.iReader.Platform.Collection.behavior.repair.NetworkHelper;
import com.torbedor.iReader.Platform.Collection.behavior.repair.NetworkResponse;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.report.ReportManager;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenBookSlientUploader {

	/**
	 * Null when nothing has been recorded since the last clear or upload. Entries are separated by
	 * a CRLF followed by '## '.
	 */
	private StringBuilder mErrorRecord;
	/**
	 * Started in the constructor. The handler runs queued uploads on this thread one at a time, at
	 * background priority.
	 */
	private HandlerThread mHandlerThread = new HandlerThread("OpenBookSlientUploader", android.os.Process.THREAD_PRIORITY_BACKGROUND);
	private Handler mHandler;

	public void clearErrorRecord()
	{
		// Caller changes to mErrorRecord are posted to the UI thread, so appends and clears run in
		// posting order; every access holds the instance lock.
		IreaderApplication.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (OpenBookSlientUploader.this) {
					mErrorRecord = null;
				}
			}
		});
	}
	
	public void addErrorRecord(final String error)
	{
		IreaderApplication.getInstance().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				synchronized (OpenBookSlientUploader.this) {
					if (null == mErrorRecord) {
						mErrorRecord = new StringBuilder();
					}else{
						mErrorRecord.append("\r\n## ");
					}

					// Each entry reads '<error>, time=<yyyyMMdd HH:mm:ss SSS>)', using the time at
					// which the UI thread runs this.
					mErrorRecord.append(error);
					mErrorRecord.append(", time=");
					mErrorRecord.append(Util.getTimeFormatStr(System.currentTimeMillis(), "yyyyMMdd HH:mm:ss SSS"));
					mErrorRecord.append(")");
				}
			}
		});
	}

	private OpenBookSlientUploader() {
		// In release builds only, the thread is passed to CrashHandler's wrapIgnoreThread before
		// it starts.
		if (!BuildConfig.DEBUG) {
			CrashHandler.getInstance().wrapIgnoreThread(mHandlerThread);
		}
		// The thread has to be started before getLooper, which waits until the looper exists.
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper());
	}

	/**
	 * With the holder idiom, the instance and its thread are created on the first getInstance
	 * call, and class initialization makes that happen once.
	 */
	private static class OpenBookSlientUploaderHolder {
		public static final OpenBookSlientUploader INSTANCE = new OpenBookSlientUploader();
	}

	public static OpenBookSlientUploader getInstance() {
		return OpenBookSlientUploaderHolder.INSTANCE;
	}


	public void post(final Map<String, String> reportData) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Reports posted while getNetType returns -1 are dropped, not kept for later, and
				// upload checks again when it runs.
				if (Device.getNetType() != -1) {
					if (reportData != null) {
						upload(reportData);
					}
				}
			}
		});
	}

	private void upload(Map<String, String> reportData) {
		if (Device.getNetType() != -1) {
			try {
				JSONObject jsonObject= new JSONObject(reportData);
				String data = generateFinalParams(jsonObject);
				
				NetworkHelper network = new NetworkHelper(1);
				ArrayMap<String, String> paramsPair = new ArrayMap<>();
				paramsPair.put("data", data);
				paramsPair.put("public_params", buildPublicParams());
				paramsPair.put("topic", "android.ireader.failed.slient");
				paramsPair.put("sign_type", "MD5");
				
				//添加签名
				String sign = EventUtil.doSign(paramsPair, "topic");
				// sign is added after doSign runs, so the signed set holds only data,
				// public_params, topic and sign_type.
				paramsPair.put("sign", sign);
				
				network.setPostParams(paramsPair);//设置参数
				// Posts to the log_agent/rlog path under the chosen host.
				NetworkResponse response = network.performRequest(ReportManager.getRadomHost() + "log_agent/rlog");

				// Success needs both HTTP 200 and a JSON body whose code is 0, and a missing code
				// reads as -1. Every failure is only logged, and the report is not queued again.
				if (response != null && response.mStatusCode == 200) {
					String responseStr = response.mDataString;
					JSONObject returnJson = new JSONObject(responseStr);
					int code = returnJson.optInt("code", -1);
					if (code == 0) {
						LOG.d("OpenBookSlientUploader : upload success");
					} else {
						LOG.e("OpenBookSlientUploader : upload fail because of return code is not zero");
					}
				} else {
					LOG.e("OpenBookSlientUploader : upload fail because of HTTP code is not 200");
				}
			} catch (IOException e) {
				LOG.e("OpenBookSlientUploader : upload fail because of IOException");
			} catch (JSONException e) {
				LOG.e("OpenBookSlientUploader : upload fail because of JSONException");
			} catch (NullPointerException e) {
				LOG.e("OpenBookSlientUploader : upload fail because of NullPointerException");
			} catch (Exception e) {
				LOG.e("OpenBookSlientUploader : upload fail because of Exception");
			}
		}
	}
	
	
	/**
	 * Returns account and device fields as a JSON string, read when the call is made, or an empty
	 * string if building it throws.
	 */
	private String buildPublicParams() {
		String params = "";
		try {
			JSONObject publicParams = new JSONObject();
			publicParams.put("user_id", Account.getInstance().getUserName());      //用户名
			publicParams.put("device_id", EventUtil.getDeviceId(APP.getAppContext())); //DeviceID
			publicParams.put("app_version", Device.APP_UPDATE_VERSION);            //app版本号
			publicParams.put("network",		   DeviceInfor.getNetAndApnType(APP.getAppContext()) + "");   //网络
			publicParams.put("channel_id", Device.CUSTOMER_ID);                    //渠道号
			publicParams.put("app_platform", ""+501657);                           //app平台
			publicParams.put("model_number", DeviceInfor.mModelNumber+"");         //机型名称
			publicParams.put("android_release", Build.VERSION.RELEASE+"");      //安卓系统版本号
			publicParams.put("ts", System.currentTimeMillis() + "");                  //时间戳(毫秒)
			params = publicParams.toString();
		} catch (JSONException e) {
			LOG.e("OpenBookSlientUploader : buildPublicParams fail::", e);
		}
		return params;
	}
	
	/**
	 * Produces {event_id, params: {data, error_record, p26}}, where data is the report map and p26
	 * the SDK level. error_record is an empty string when nothing was recorded.
	 */
	private String generateFinalParams(JSONObject jsonObject) throws JSONException
	{
		JSONObject finalObject = new JSONObject();
		
		finalObject.put("data", jsonObject);
		
		String record ="";
		synchronized (this) {
			if (null != mErrorRecord) {
				record = mErrorRecord.toString();
				// Read and clear happen together under the lock, so later appends are kept.
				mErrorRecord = null;
			}
		}

		finalObject.put("error_record", record);					//错误记录
		finalObject.put("p26", Build.VERSION.SDK_INT);
		
		JSONObject fObject = new JSONObject();
		fObject.put("event_id", "android.ireader.openbook.fail");
		fObject.put("params", finalObject);
		
		return fObject.toString();
	}
}
