/*
 * Shows a new-version dialog titled with the app name plus the version, with a body built from the
 * server description. A footer event of type 11 starts SoftUpdate.doDownload. postShowUpdate first
 * moves the work onto the main thread.
 */
package com.torbedor.iReader.core.softUpdate;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import org.json.JSONArray;

/**
 * 新版本提示框: 版本号与更新说明(服务器下发的 JSON 数组，每项一行)，确定后开始下载或安装
 */
public class UISoftUpdateWindow {

	private final BaseFragment mFragment;

	public UISoftUpdateWindow(BaseFragment fragment) {
		mFragment = fragment;
	}

	public void postShowUpdate(final Activity activity, final String des, final String version) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Runs when there is no fragment, or when the fragment still has an activity. A
				// detached fragment drops the dialog.
				if (mFragment == null || mFragment.getActivity() != null) {
					showUpdate(activity, des, version);
				}
			}
		});
	}

	public void showUpdate(final Activity activity, String des, String version) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		String title = APP.getString(R.string.app_name) + " " + version;
		APP.showDialog(title, getMessage(des), R.array.alert_btn_d, new IDefaultFooterListener() {
			@Override
			public void onEvent(int type, Object param) {
				if (type == 11) {
					SoftUpdate.doDownload(activity);
				}
			}
		}, null);
	}

	static String getMessage(String des) {
		if (STR.isEmptyNull(des)) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		try {
			// For example, ["Fix A","Add B"] gives two lines joined by a newline. Text that is not
			// a JSON array is shown as is.
			JSONArray arr = new JSONArray(des);
			for (int i = 0; i < arr.length(); i++) {
				if (builder.length() > 0) {
					builder.append('\n');
				}
				builder.append(arr.optString(i, ""));
			}
		} catch (Exception e) {
			builder.append(des);
		}
		return builder.toString();
	}
}
