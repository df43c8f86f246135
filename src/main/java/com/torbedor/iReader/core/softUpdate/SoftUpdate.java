/*
 * Runs the app's self-update flow: it asks the update server for a descriptor, parses the JSON
 * into SPHelper keys, and later reads those keys to decide whether to prompt, start a download, or
 * install. Downloads go through FileDownloadManager as type-6 tasks. A download is either the full
 * APK or a .diff patch, which is merged against the installed package's code path and checked with
 * PackageManager before install. The public entry points share state only through the preference
 * keys, including an auto-versus-manual flag that decides whether results are shown as toasts and
 * dialogs or handled silently. Most entry points call invaildUpdate first, so stored data saved
 * under another customer id or update version is wiped before it is used.
 */
package com.torbedor.iReader.core.softUpdate;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.fileDownload.FileInforExt;
import com.torbedor.iReader.protocol.JSProtocol;
import com.torbedor.iReader.tools.APK;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.PatchUtil;
import com.torbedor.iReader.tools.SDCARD;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoftUpdate {

	/**
	 * P2 and P3 record the customer id and update version that were current when the stored update
	 * data was last validated; invaildUpdate compares them with the Device values.
	 */
	private static final String KEY_SOFT_UPDATE_P2 = "SoftUpdateDownloadP2";
	private static final String KEY_SOFT_UPDATE_P3 = "SoftUpdateDownloadP3";
	private static final String KEY_SOFT_UPDATE_VERSION = "SoftUpdateDownloadVersion";
	private static final String KEY_SOFT_UPDATE_DES = "SoftUpdateDownloadDes";
	private static final String KEY_SOFT_UPDATE_FILENAME = "SoftUpdateDownloadFileNAME";
	/**
	 * True when the current check was started automatically, false when the user started it;
	 * manual checks get toasts and dialogs, automatic ones stay silent.
	 */
	private static final String KEY_SOFT_UPDATE_CHECKTYPE = "SoftUpdateByAuto";
	/**
	 * Holds the DATE.currDate() value of the last prompt, so automatic checks prompt at most once
	 * per date value unless the force flag is set.
	 */
	private static final String KEY_SOFT_UPDATE_TIPSDATE = "SoftUpdateTipstime";
	private static final String KEY_SOFT_UPDATE_WIFI_DOWNLOAD = "SoftUpdateWifiStartDownload";
	private static final String KEY_SOFT_UPDATE_DOWNLOADURL = "SoftUpdateDownloadURL";
	private static final String KEY_SOFT_UPDATE_DIFF_DOWNLOADURL = "SoftUpdateDiffDownloadURL";
	private static final String KEY_SOFT_UPDATE_FORCE = "SoftUpdateDownloadForce";

	/**
	 * Stamps today's tip date before showing, so a later automatic check on the same date does not
	 * prompt again.
	 */
	public final static void showUpdate(Activity act) {
		String des = SPHelper.getInstance().getString(KEY_SOFT_UPDATE_DES, "");
		setHaveUpdateTips();
		UISoftUpdateWindow window = new UISoftUpdateWindow(null);
		window.showUpdate(act, des,
				SPHelper.getInstance().getString(KEY_SOFT_UPDATE_VERSION, ""));
	}

	/**
	 * A null fragment does nothing; otherwise the window is bound to the fragment and shown via
	 * postShowUpdate on its activity.
	 */
	public final static void showUpdate(BaseFragment fragment) {
		if (fragment != null) {
			String des = SPHelper.getInstance().getString(KEY_SOFT_UPDATE_DES, "");
			setHaveUpdateTips();
			UISoftUpdateWindow window = new UISoftUpdateWindow(fragment);
			window.postShowUpdate(fragment.getActivity(), des,
					SPHelper.getInstance().getString(KEY_SOFT_UPDATE_VERSION, ""));
		}
	}

	public final static void check() {
		checkUpdate();
	}

	/** 检测升级 */
	public final static void checkUpdate() {
		// Must run first so that data stored under a different customer id or update version is
		// discarded before havaUpdate reads it.
		invaildUpdate();
		FileDownloadInfor infor = FileDownloadManager.getInstance().getProperty(getDownloadFilePath());
		// Status 1 means downloading; only the full-file task is checked here, not the .diff task.
		if (infor != null && infor.mDownload_INFO.downloadStatus == 1) {
			// 下载中
			APP.showToast(R.string.soft_update_downloading_status);
		} else {
			// Marks this as a manual check, so checkHaveUpdate later shows the "updated" dialog or
			// the downloading toast.
			switchAuto(false);
			// Stored update data skips the network; with none stored, network type -1 gives an
			// error toast and any other type queries the server.
			if (havaUpdate()) {
				checkHaveUpdate();
			} else {
				if (Device.getNetType() == -1) {
					onNetError();
				} else {
					requestUpdateNet();
				}
			}
		}

	}




	/**
	 * Merges the downloaded patch into a full APK, using the installed package's code path as the
	 * base, then deletes the patch and validates the merged file by reading its package info.
	 */
	public final static void downloadDiffFinish(Context context) {
		String downloadFilePath = getDownloadFilePath();
		String mergerFilePath = getDownloadDiffFilePath();
		PatchUtil.patch(context.getPackageCodePath(), downloadFilePath, mergerFilePath);
		FILE.deleteFileSafe(new File(mergerFilePath));
        PackageInfo packageInfo = IreaderApplication.getInstance().getPackageManager().getPackageArchiveInfo(downloadFilePath, PackageManager.GET_META_DATA);
		// A merged file that PackageManager cannot parse is deleted and both task records are
		// cancelled. start(false) then skips the diff branch and downloads the full APK from the
		// stored URL.
		if (packageInfo == null || packageInfo.applicationInfo == null) {
			// 合并后的安装包无效，改为整包下载
			FILE.deleteFileSafe(new File(downloadFilePath));
			FileDownloadManager.getInstance().cancel(mergerFilePath,true);
			FileDownloadManager.getInstance().cancel(downloadFilePath,true);
			start(false);
		} else {
			// The auto flag is read from the diff task's entry, which was added under the .diff
			// path.
			FileDownloadInfor infor = FileDownloadManager.getInstance().getProperty(mergerFilePath);
			// Auto-downloaded updates go back through checkHaveUpdate to be prompted, instead of
			// being installed without the user.
			boolean includeTips = infor != null && infor.mAutoDownload;
			if (includeTips) {
				checkHaveUpdate();
			} else {
				// A -1 task status shows an error toast; any other status installs the merged
				// file.
				int status = checkCanInstall(context);
				if (status == -1) {
					APP.showToast(R.string.update_apk_error);
				} else {
					APK.install(context, downloadFilePath);
				}
			}
		}
	}

	/** 下载完成，安装前检测 */
	public final static void downloadFinish(Context context) {
		// Same decision as the patch branch above, but for a full APK download with no merge step.
		String downloadFilePath = getDownloadFilePath();
		FileDownloadInfor infor = FileDownloadManager.getInstance().getProperty(downloadFilePath);
		boolean includeTips = infor != null && infor.mAutoDownload;
		if (includeTips) {
			checkHaveUpdate();
		} else {
			int status = checkCanInstall(context);
			if (status == -1) {
				APP.showToast(R.string.update_apk_error);
			} else {
				APK.install(context, downloadFilePath);
			}
		}
	}

	/** 到Home提示 */
	public final static void onResumeCheckHaveUpdate() {
		// Marks the check as automatic, so isCanUpdateTips applies the once-per-date rule. Message
		// 1111113 is sent only when an update is stored, nothing is downloading, a tip is allowed,
		// and no auto download was started.
		switchAuto(true);
		invaildUpdate();
		boolean havaUpdate = havaUpdate();
		if (havaUpdate && !isDownloading()) {
			if (isCanUpdateTips()) {
				if (!isCanStartAutoDownload()) {
					APP.sendEmptyMessage(1111113);
				}
			}
		}
	}

	/**
	 * An empty result or "ok" (any case) means no update; invaildUpdate then runs instead of
	 * parsing.
	 */
	public final static void onParser(String result, boolean isAuto) {
		switchAuto(isAuto);
		LOG.E("LOG", "onParser msg:" + result + " isAuto:" + isAuto);
		if (!STR.isEmptyNull(result) && !result.equalsIgnoreCase("ok")) {
			try {
				JSONObject obj = new JSONObject(result);
				if (obj != null) {
					String version = obj.optString("VesionId", "");
					// Only the last path component of FileName is kept, so "a/b/x.apk" becomes
					// "x.apk". An empty name, "." or ".." is replaced with "ireaderPro_" plus the
					// version, for example "ireaderPro_7.apk" for version 7.
					String fileName = new File(obj.optString("FileName", "")).getName();
					if(TextUtils.isEmpty(fileName) || ".".equals(fileName) || "..".equals(fileName)) fileName ="ireaderPro_"+version+".apk";
					String url = obj.optString("UpdateUrl", "");
					String diffUrl = obj.optString("diffFileUrl", "");
					// After the fallback above, fileName is never empty, so in practice only a
					// missing UpdateUrl reaches the catch below.
					if (STR.isEmpty(url) || STR.isEmpty(fileName))
						throw new JSONException("---JSON Parser Fail---");
					JSONArray arr = obj.optJSONArray("Updateinfo");
					String fileFullName = FileDownloadConfig.getDownloadFullPath(fileName);
					boolean force = obj.optBoolean("Force", false);
					boolean wifi = obj.optBoolean("IsWIFIAuth", false);
					String localFileName = SPHelper.getInstance().getString(KEY_SOFT_UPDATE_FILENAME, "");
					// clear() runs when the stored name equals the full download path built from
					// the new name; it wipes the old keys and tasks before the new values are
					// written.
					if (!STR.isEmptyNull(localFileName)) {
						// 说明本地留有数据
						if (localFileName.equals(fileFullName)) {
							clear();
						}
					}
					SPHelper.getInstance().setBoolean(KEY_SOFT_UPDATE_WIFI_DOWNLOAD, wifi);
					SPHelper.getInstance().setBoolean(KEY_SOFT_UPDATE_FORCE, force);
					SPHelper.getInstance().setString(KEY_SOFT_UPDATE_FILENAME, fileName);
					SPHelper.getInstance().setString(KEY_SOFT_UPDATE_VERSION, version);
					// Updateinfo is stored as its JSON text; when it is absent, an empty
					// description is stored.
					SPHelper.getInstance().setString(KEY_SOFT_UPDATE_DES, arr == null ? "" : arr.toString());
					SPHelper.getInstance().setString(KEY_SOFT_UPDATE_DOWNLOADURL, url);
					SPHelper.getInstance().setString(KEY_SOFT_UPDATE_DIFF_DOWNLOADURL, diffUrl);
					// Runs after the keys are written, so existing type-6 tasks get their auto
					// flag from the check type and wifi flag just saved.
					updateDBAutoTask();
				}
			} catch (Exception e) {
				e.printStackTrace();
				invaildUpdate();
			}
		} else {
			invaildUpdate();
		}
		// Runs on every path, so both manual and automatic checks end in the same prompt, toast or
		// silent decision.
		checkHaveUpdate();

	}

	/**
	 * Does nothing while the full-file task has status 1. With showPop and a stored diff URL, it
	 * downloads the patch to the .diff path and keeps the full URL in the extras under updateURL,
	 * marked isDiffUpdate.
	 */
	protected final static void start(boolean showPop) {
		String file = getDownloadFilePath();
		FileDownloadInfor infor = FileDownloadManager.getInstance().getProperty(file);
		if (infor == null || infor.mDownload_INFO.downloadStatus != 1) {
			String url = SPHelper.getInstance().getString(KEY_SOFT_UPDATE_DOWNLOADURL, "");
			String diffUrl = SPHelper.getInstance().getString(KEY_SOFT_UPDATE_DIFF_DOWNLOADURL, "");
			FileInforExt fileInfoExts = new FileInforExt();
			// 有差分包时优先下载差分包
			if(showPop && !TextUtils.isEmpty(diffUrl)){
				fileInfoExts.add("isDiffUpdate","true");
				fileInfoExts.add("updateURL",url);
				url = diffUrl;
				file = getDownloadDiffFilePath();
			}

			String introduce = SPHelper.getInstance().getString(KEY_SOFT_UPDATE_DES, "");
			String version = SPHelper.getInstance().getString(KEY_SOFT_UPDATE_VERSION, "");
			String fileName = SPHelper.getInstance().getString(KEY_SOFT_UPDATE_FILENAME, "");
			// Uses non-short-circuit &, so both getters run; the result is the same as with &&.
			boolean autoTask = isCheckByAuto() & isWifiAutoDownload();
			String callbackUrl = JSProtocol.getCallServerURL(version);
			// Type 6 is the task type that removeInvaildTask and updateDBAutoTask query, so this
			// task falls under their cleanup and flag updates.
			infor = new FileDownloadInfor(
					6, file, url, "", fileName, "8.2M", 0, APP
							.getString(R.string.app_name), true);
			infor.mAutoDownload = autoTask;
			fileInfoExts.add(callbackUrl, "", version, -1, true, true, false);
			fileInfoExts.add("appId", version);
			infor.mFileInforExt = fileInfoExts;
			infor.mIntroduce = introduce;
			FileDownloadManager.getInstance().add(infor);
			// 开始下载
			FileDownloadManager.getInstance().start(infor.mDownload_INFO.filePathName);
		}

	}

	/** @return 下载状态：1 正在下载中、4 可以安装、0 任务未开始或安装包不存在 */
	protected final static int checkCanInstall(Context ctx) {
		// An existing file always yields 4. Otherwise the task's status is used, but a recorded 4
		// with no file becomes 0. For example, a finished task whose APK was deleted gives 0, so
		// doDownload downloads again.
		invaildUpdate();
		int downloadStatus = 0;
		String filePath = getDownloadFilePath();
		boolean isExist = FILE.isExist(filePath);
		if (isExist) {
			downloadStatus = 4;
		} else {
			FileDownloadInfor infor = FileDownloadManager.getInstance().getProperty(filePath);
			if (infor != null) {
				downloadStatus = infor.mDownload_INFO.downloadStatus;
			}
			if(downloadStatus==4){
				if(!FILE.isExist(filePath)){
					downloadStatus=0;
				}
			}
		}
		return downloadStatus;
	}

	protected static void switchAuto(boolean autoCheck) {
		SPHelper.getInstance().setBoolean(KEY_SOFT_UPDATE_CHECKTYPE, autoCheck);
	}

	protected final static void setHaveUpdateTips() {
		SPHelper.getInstance().setInt(KEY_SOFT_UPDATE_TIPSDATE, DATE.currDate());
	}

	protected final static boolean isForce() {
		return SPHelper.getInstance().getBoolean(KEY_SOFT_UPDATE_FORCE, false);
	}

	/**
	 * With no stored name this returns "", and the diff path then becomes just ".diff".
	 */
	protected final static String getDownloadFilePath() {
		String fileName = SPHelper.getInstance().getString(KEY_SOFT_UPDATE_FILENAME, "");
		if (STR.isEmptyNull(fileName))
			return "";
		else
			return FileDownloadConfig.getDownloadFullPathFix(fileName);
	}

	protected final static String getDownloadDiffFilePath() {
		return getDownloadFilePath() + ".diff";
	}

	protected final static String getDownloadDiffFilePath(String fileName) {
		return fileName + ".diff";
	}

	/**
	 * Shows a cancellable progress dialog whose cancel aborts the channel. Event 0 hides the
	 * dialog and shows a network error; event 5 hides it and parses the body as a manual check.
	 * Other events are ignored. The returned channel is not used by the callers here.
	 */
	private static HttpChannel requestUpdateNet() {
		final HttpChannel c = new HttpChannel();
		APP.showProgressDialog(APP.getString(R.string.request_software_update), new APP.OnDialogEventListener() {
			public void onCancel(Object description) {
				if (c != null) {
					c.cancel();
				}
			}
		}, null);

		c.setOnHttpEventListener(new OnHttpEventListener() {
			public void onHttpEvent(AbsHttpChannel channel, int eventType, Object param) {
				switch (eventType) {
					case 0:
						APP.hideProgressDialog();
						onNetError();
						break;
					case 5:
						APP.hideProgressDialog();
						onParser((String) param, false);
						break;
				}
			}
		});
		c.getUrlString(URL.appendURLParam(URL.getUpdateURl()));
		return c;
	}

	private final static void invaildUpdate() {
		// Both default to "0", so the first run with any other Device values saves them and clears
		// stored update data and tasks.
		String p2 = SPHelper.getInstance().getString(KEY_SOFT_UPDATE_P2, "0");
		String p3 = SPHelper.getInstance().getString(KEY_SOFT_UPDATE_P3, "0");
		String currentP2 = Device.CUSTOMER_ID;
		String currentP3 = Device.APP_UPDATE_VERSION;
		if (!currentP3.equals(p3) || !currentP2.equals(p2)) {
			// 保存当前p2 p3
			SPHelper.getInstance().setString(KEY_SOFT_UPDATE_P2, currentP2);
			SPHelper.getInstance().setString(KEY_SOFT_UPDATE_P3, currentP3);
			// 版本变化 删除无用的信息
			removeInvaildTask();
		}
	}

	/**
	 * Resetting P2 and P3 to "0" makes the next invaildUpdate treat the version as changed, unless
	 * the Device values are themselves "0". clearUpdateInfoKey runs twice here, once directly and
	 * once via removeInvaildTask.
	 */
	private final static void clear() {
		SPHelper.getInstance().setString(KEY_SOFT_UPDATE_P2, "0");
		SPHelper.getInstance().setString(KEY_SOFT_UPDATE_P3, "0");
		clearUpdateInfoKey();
		removeInvaildTask();
	}
	
	/**
	 * Deletes the file and cancels the record of each type-6 task whose extras report
	 * isDownloadIReader. Exceptions are swallowed so the caller's flow continues.
	 */
	private static void removeInvaildTask(){
		try {
			clearUpdateInfoKey();
			ArrayList<FileDownloadInfor> checkInfors = FileDownloadManager.getInstance().getFilePropertys(
					6);
			if (checkInfors != null && checkInfors.size() > 0) {
				// 清理缓存
				for (FileDownloadInfor temp : checkInfors) {
					FileInforExt fileinfoExt = temp.mFileInforExt;
					if (fileinfoExt != null) {
						if (fileinfoExt.isDownloadIReader()) {
							String filePath = temp.mDownload_INFO.filePathName;
							FILE.delete(filePath);
							FileDownloadManager.getInstance().cancel(filePath, true);
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites mAutoDownload on matching type-6 tasks and persists each one with saveTask, so
	 * finished downloads still follow the latest auto and wifi settings.
	 */
	private static void updateDBAutoTask(){
		try {
			boolean autoTask = isCheckByAuto() & isWifiAutoDownload();
			ArrayList<FileDownloadInfor> checkInfors = FileDownloadManager.getInstance().getFilePropertys(
					6);
			if (checkInfors != null && checkInfors.size() > 0) {
				// 更新任务的自动下载标记
				for (FileDownloadInfor temp : checkInfors) {
					FileInforExt fileinfoExt = temp.mFileInforExt;
					if (fileinfoExt != null) {
						if (fileinfoExt.isDownloadIReader()) {
							temp.mAutoDownload = autoTask;
							String filePath = temp.mDownload_INFO.filePathName;
							FileDownloadManager.getInstance().saveTask(filePath);
						}
					}
				}

			}
		} catch (Exception e) {
            e.printStackTrace();
		}
	}
	
	/**
	 * With no update, manual checks hide the progress dialog and show the "updated" dialog, while
	 * automatic checks stay silent. With an update, a running full or diff download only toasts on
	 * a manual check; otherwise the tip rule and the auto-download attempt decide whether message
	 * 1111113 is sent.
	 */
	public static void checkHaveUpdate() {
		invaildUpdate();
		boolean updateSoft = havaUpdate();
		boolean checkType = isCheckByAuto();
		if (!updateSoft) {
			// 没有更新的文件
			if (!checkType) {
				APP.hideProgressDialog();
				onUpdateNone();
			}
		} else {
			String filePath = getDownloadFilePath();
			FileDownloadInfor fileDowload = FileDownloadManager.getInstance().getProperty(filePath);

			String filePathDiff = getDownloadDiffFilePath();
			FileDownloadInfor fileDowloadDiff = FileDownloadManager.getInstance().getProperty(filePathDiff);
			if ((fileDowload != null && fileDowload.mDownload_INFO.downloadStatus == 1)
					|| (fileDowloadDiff != null && fileDowloadDiff.mDownload_INFO.downloadStatus == 1)) {
				// 下载中
				if (!checkType) {
					// 不是自动
					APP.showToast(R.string.soft_update_downloading_status);
				}
			} else {
				// 自动弹出的提示语句 wifi情况下自动下载
				if (isCanUpdateTips()) {
					if (!isCanStartAutoDownload()) {
						APP.sendEmptyMessage(1111113);
					}
				}
			}
			
		}
	}

	/**
	 * Returns true when something is already downloading or when it just started an auto download,
	 * meaning no prompt is needed. Returns false when the auto conditions fail (automatic check,
	 * wifi flag, no file on disk, network type 3), so the caller prompts.
	 */
	private static boolean isCanStartAutoDownload(){
		boolean canShow = true;
		if(!isDownloading()){
			if (isCheckByAuto() && isWifiAutoDownload() && !FILE.isExist(getDownloadFilePath())&& Device.getNetType() == 3) {
				// showPop true prefers the diff package when a diff URL is stored.
				start(true);
			} else {
				canShow = false;
			}
		}
		return canShow;
	}
	
	private static boolean isDownloading() {
		boolean isDowing = false;
		String filePath = getDownloadFilePath();
		FileDownloadInfor fileDowload = FileDownloadManager.getInstance().getProperty(filePath);

		String filePathDiff = getDownloadDiffFilePath();
		FileDownloadInfor fileDowloadDiff = FileDownloadManager.getInstance().getProperty(filePathDiff);

		// Checks both the full and diff tasks and guards against a null mDownload_INFO, which
		// checkHaveUpdate's own check does not.
		if ((fileDowload != null && fileDowload.mDownload_INFO != null && fileDowload.mDownload_INFO.downloadStatus == 1)
				|| (fileDowloadDiff != null && fileDowloadDiff.mDownload_INFO != null && fileDowloadDiff.mDownload_INFO.downloadStatus == 1)) {
			isDowing = true;
		}
		return isDowing;
	}

	private static boolean isCanUpdateTips() {
		// Manual checks always allow a tip. Automatic ones allow it when the stored tip date
		// differs from today or force is set; for example, a tip stamped today without force gives
		// false.
		boolean isTipsUpdate = true;
		boolean checkType = isCheckByAuto();
		if (checkType) {
			int date = SPHelper.getInstance().getInt(KEY_SOFT_UPDATE_TIPSDATE, 0);
			int currDate = DATE.currDate();
			isTipsUpdate = date != currDate || SPHelper.getInstance().getBoolean(KEY_SOFT_UPDATE_FORCE, false);
		}

		// 自动升级状态
		return isTipsUpdate;
	}

	private static boolean isCheckByAuto() {
		return SPHelper.getInstance().getBoolean(KEY_SOFT_UPDATE_CHECKTYPE, false);
	}

	/**
	 * Leaves P2, P3, the check type and the tip date untouched, so it forgets the update itself
	 * but not the validation state.
	 */
	public static void clearUpdateInfoKey() {
		// 信息全部清空
		SPHelper.getInstance().setBoolean(KEY_SOFT_UPDATE_WIFI_DOWNLOAD, false);
		SPHelper.getInstance().setBoolean(KEY_SOFT_UPDATE_FORCE, false);
		SPHelper.getInstance().setString(KEY_SOFT_UPDATE_VERSION, "");
		SPHelper.getInstance().setString(KEY_SOFT_UPDATE_DES, "");
		SPHelper.getInstance().setString(KEY_SOFT_UPDATE_FILENAME, "");
		SPHelper.getInstance().setString(KEY_SOFT_UPDATE_DOWNLOADURL, "");
		SPHelper.getInstance().setString(KEY_SOFT_UPDATE_DIFF_DOWNLOADURL, "");

	}

	private static boolean isWifiAutoDownload() {
		return SPHelper.getInstance().getBoolean(KEY_SOFT_UPDATE_WIFI_DOWNLOAD, false);
	}

	@SuppressWarnings("rawtypes")
	private static boolean checkP3(Context context, String file) {
		boolean isRightP3 = true;
		try {
			String apkPath = file;
			String optimizedDirectory = context.getApplicationInfo().dataDir;
			if (!FILE.isExist(apkPath)) {
				isRightP3 = false;
			} else {
				// 从安装包中读取其 APP_UPDATE_VERSION 与当前版本比较
				ClassLoader parent = ClassLoader.getSystemClassLoader();
				DexClassLoader loader = new DexClassLoader(apkPath, optimizedDirectory, null, parent);
				Class dynamicClass = loader.loadClass("com.torbedor.iReader.app.Device");
				Object instance = dynamicClass.newInstance();

				Field field = dynamicClass.getField("APP_UPDATE_VERSION");
				Object value = field.get(instance);
				String p3 = (String) value;
				String p3Thread = Device.APP_UPDATE_VERSION;
				int p3_temp = Integer.parseInt(p3);
				int p3_cur = Integer.parseInt(p3Thread);
				if (p3_temp <= p3_cur) {
					// 无用的安装包
					clear();
					FILE.delete(apkPath);
					isRightP3 = false;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return isRightP3;
	}

	/**
	 * Needs a version, a file name, and at least one URL. For example, version "7", an empty full
	 * URL and a set diff URL with a name still count as an update.
	 */
	private final static boolean havaUpdate() {
		String version = SPHelper.getInstance().getString(KEY_SOFT_UPDATE_VERSION, "");
		String url = SPHelper.getInstance().getString(KEY_SOFT_UPDATE_DOWNLOADURL, "");
		String diffUrl = SPHelper.getInstance().getString(KEY_SOFT_UPDATE_DIFF_DOWNLOADURL, "");
		String fileName = SPHelper.getInstance().getString(KEY_SOFT_UPDATE_FILENAME, "");
		return !STR.isEmptyNull(version) && (!STR.isEmptyNull(url) || !STR.isEmptyNull(diffUrl)) && !STR.isEmptyNull(fileName);
	}

	private final static void onNetError() {
		APP.showToast(R.string.tip_net_error);
	}

	private static void onUpdateNone() {
        APP.showDialog_OK(APP.getString(R.string.tanks_tip), APP.getString(R.string.updated), null, null);
	}

	/**
	 * Installs the full APK if present. Otherwise, if a patch exists, it merges, deletes the
	 * patch, and installs only a parseable result; an invalid merged file is deleted without a
	 * message.
	 */
	public static void install(Context context) {
		if (FILE.isExist(getDownloadFilePath())){
			APK.install(context, getDownloadFilePath());
		}else if (FILE.isExist(getDownloadDiffFilePath())){
			PatchUtil.patch(context.getPackageCodePath(), getDownloadFilePath(), getDownloadDiffFilePath());
			FILE.deleteFileSafe(new File(getDownloadDiffFilePath()));
			PackageInfo packageInfo = IreaderApplication.getInstance().getPackageManager().getPackageArchiveInfo(getDownloadFilePath(), PackageManager.GET_META_DATA);
			if (packageInfo == null || packageInfo.applicationInfo == null) {
				FILE.deleteFileSafe(new File(getDownloadFilePath()));
			}else {
				APK.install(context, getDownloadFilePath());
			}
		}
	}

	public static void doDownload(Context context){
        // Status 4 installs, 1 reports downloading, and -1 reports an error. Any other status
        // checks the SD card, free space and network, then starts a manual download that prefers
        // the diff package.
        int status = checkCanInstall(context);
        switch (status) {
            case -1:
                APP.showToast(R.string.update_apk_error);
                break;
            case 4:
                install(context);
                break;
            case 1:
                APP.showToast(R.string.update_downloading_msg);
                break;
            default:
                // 还未开始下载(没有任何信息)
                boolean isHasSdcard = SDCARD.hasSdcard();
                boolean hasFreeSpace = SDCARD.hasFreeSpace();
                if (!isHasSdcard) {
                    // 没有SD卡
                    APP.showToast(R.string.tip_sdcard_error);
                } else if (!hasFreeSpace) {
                    // SD空间不足
                    APP.showToast(R.string.storage_not_min_freeSpcae);
                } else if (Device.getNetType() == -1) {
                    APP.showToast(R.string.tip_net_error);
                } else {
                    APP.showToast(R.string.soft_update_start_download);
                    switchAuto(false);
                    start(true);
                }
                break;
        }
	}

}
