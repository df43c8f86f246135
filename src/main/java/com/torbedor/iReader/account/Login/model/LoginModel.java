/*
 * Entry point for the login screen. Each action (third-party login or bind, password or company
 * account login, registration, SMS code request, SMS login) creates a fresh request object, wires
 * it to one of the shared callback adapters built with this model, and starts it. The adapters
 * report back through loginListener and authStateListener, so those must be set before results
 * arrive. The Context constructor also creates a main-looper handler that moves error delivery
 * onto the main thread. Static helpers check input and open the agreement and register pages.
 */
package com.torbedor.iReader.account.Login.model;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.Entrance.EntranceLauncher;
import com.torbedor.iReader.account.AccountLoginRequest;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.account.PhoneLoginCallback;
import com.torbedor.iReader.account.LoginCallback;
import com.torbedor.iReader.account.SmsLoginCallback;
import com.torbedor.iReader.account.SmsCodeListener;
import com.torbedor.iReader.account.SmsCodeRequest;
import com.torbedor.iReader.account.SmsLoginRequest;
import com.torbedor.iReader.account.ThirdAuthHelper;
import com.torbedor.iReader.account.ThirdLoginRequest;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.read.iReader.plugin.R;

public class LoginModel {

	/**
	 * Each request field is replaced on every new call, so only the latest request of each kind is
	 * referenced.
	 */
	private ThirdLoginRequest authHelper;
	private SmsCodeRequest smsCodeRequest;
	private AccountLoginRequest passwordLoginRequest;
	private SmsLoginRequest smsLoginRequest;

	/**
	 * The four adapters are created once per model and reused by every request; each holds this
	 * model to reach its listeners.
	 */
	private LoginCallback loginCallback = new LoginCallbackAdapter(this);
	private IAccountChangeCallback accountChangeCallback = new AccountChangeCallbackAdapter(this);
	private SmsLoginCallback smsLoginCallback = new SmsLoginCallbackAdapter(this);
	private SmsCodeListener smsCodeCallback = new SmsCodeCallbackAdapter(this);
	/**
	 * Set by setBindListener and passed to third-party requests; null if never set.
	 */
	private PhoneLoginCallback bindListener;
	
	PollingThread pollingThread;
	long lastPollTime;

	/**
	 * Static, so one value is shared by every model; isCurrentAccount compares against it.
	 */
	static String lastAccount ;

	private Context context;

	Handler handler;
	
	AuthStateListener authStateListener;
	LoginResultListener loginListener;
	public interface AuthStateListener {
		/** 验证码已发送 */
		void onPhoneCodeSent(String phone);
		/** 切换账号 */
		void onAccountChanged(boolean isCanceled,boolean isPhoneBind, String nick);
		/** 认证错误 */
		void onAuthError(int error ,String msg);
	}

	public interface LoginResultListener {

		void onLoginSuccess(boolean isPhoneBind);
		
		void onLoginError(int errorCode, String msg ,String bindType);
		/**
		 * 第三方绑定手机号返回
		 *
		 * @param isBindSuccess 是否绑定成功
		 */
		void onBindResult(boolean isBindSuccess);
	}

	/**
	 * The handler is bound to the main looper, so posted runnables run on the UI thread whatever
	 * thread posts them.
	 */
	public LoginModel(Context c) {
		context = c;
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Leaves context and handler null: third-party authorization then gets a null context, and
	 * LoginCallbackAdapter delivers errors directly.
	 */
	public LoginModel() { }

	/** 使用第三方进行登录 */
	public void thirdPartyLogin(String platform) {
		// Calls made while Util.inQuickClick(200) returns true are dropped with no callback.
		if (Util.inQuickClick(200)) return;

		authHelper = new ThirdLoginRequest();
		authHelper.setBindCallback(bindListener);
		// The account-change adapter is attached here but not in thirdPartyBind, so a bind request
		// carries no account-change callback.
		authHelper.setAccountChangeCallback(accountChangeCallback);

		new ThirdAuthHelper(authHelper).authorize(context, platform);
	}

	/** 使用第三方进行绑定 */
	public void thirdPartyBind(String platform) {
		if (Util.inQuickClick(200)) return;

		authHelper = new ThirdLoginRequest();
		// Bind mode is set on the request; authorization then follows the same ThirdAuthHelper
		// path as login.
		authHelper.setBindMode(true);
		authHelper.setBindCallback(bindListener);

		new ThirdAuthHelper(authHelper).authorize(context, platform);
	}

	public void passwordLogin(boolean firstTry, String phone, String password) {
		if (Util.inQuickClick(200)) return;

		passwordLoginRequest = new AccountLoginRequest();
		passwordLoginRequest.setLoginCallback(loginCallback);
		passwordLoginRequest.setAccountChangeCallback(accountChangeCallback);

		passwordLoginRequest.passwordLogin(firstTry, phone, password);
	}
	
	/**
	 * Unlike the other actions this has no quick-click check, so repeated calls each start a
	 * request.
	 */
	public void accountRegister(String name, String nick, String company, String phone) {
		passwordLoginRequest = new AccountLoginRequest();
		passwordLoginRequest.setLoginCallback(loginCallback);
		passwordLoginRequest.setAccountChangeCallback(accountChangeCallback);

		passwordLoginRequest.accountRegister(name, nick, company, phone);		
	}

	public void accountLogin(String name, String companyId, String password) {
		if (Util.inQuickClick(200)) return;
		
		passwordLoginRequest = new AccountLoginRequest();
		passwordLoginRequest.setLoginCallback(loginCallback);
		passwordLoginRequest.setAccountChangeCallback(accountChangeCallback);
		passwordLoginRequest.accountLogin(name, companyId, password);
	}


	public void requestSmsCode(String phone, int sendType, int smsType) {
		if (Util.inQuickClick(200)) return;

		smsCodeRequest = new SmsCodeRequest();
		smsCodeRequest.setListener(smsCodeCallback);

		smsCodeRequest.requestCode(phone, sendType, smsType);
	}

	/**
	 * changePasswd is passed through to SmsLoginRequest; results come back through
	 * smsLoginCallback.
	 */
	public void smsLogin(boolean changePasswd, String phone, String password, String code) {
		if (Util.inQuickClick(200)) return;
		smsLoginRequest = new SmsLoginRequest();
		smsLoginRequest.setCallback(smsLoginCallback);
		smsLoginRequest.login(changePasswd, phone, password, code);
	}

	/**
	 * Only -1 is rewritten, to the localized network error string; every other code returns msg
	 * unchanged, even when it is null.
	 */
	String getErrorMessage(int code, String msg) {
		switch (code) {
			case -1:
				msg = APP.getString(R.string.network_general_error);
				break;
		}
		return msg;
	}

	public void setBindListener(PhoneLoginCallback bindListener) {
		this.bindListener = bindListener;
	}

	public void setAuthStateListener(AuthStateListener authStateListener) {
		this.authStateListener = authStateListener;
	}

	public void setLoginListener(LoginResultListener loginListener) {
		this.loginListener = loginListener;
	}
	
	/**
	 * A null name, or one not equal to the static lastAccount, gives false; while lastAccount is
	 * null every call returns false.
	 */
	public boolean isCurrentAccount(String name) {
		return name != null && name.equals(lastAccount);
	}

	/** 是否是正确的手机号 */
	public static boolean isPhoneNumber(String phone) {
		return !TextUtils.isEmpty(phone) && Util.isPhoneNumber(phone);
	}

	/** 是否是有效的验证码，验证码最少是4位 */
	public static boolean isValidCode(String code) {
		// Example: "123" fails and "1234" passes; only length is checked, so letters count too.
		return !TextUtils.isEmpty(code) && code.length() > 3;
	}

	public static boolean isValidPassword(String password) {
		// Example: a 7-character password fails and an 8-character one passes; only length is
		// checked.
		return !TextUtils.isEmpty(password) && password.length() >= 8;
	}
	public static void openAgreement(){
		EntranceLauncher.openWebPage(URL.URL_BASE_PHP + "/fe3/zybook/other/statement/agreement.html");
	}

	public static void showRegisterDialog(Activity act, String msg, String phone) {
		// Only ActivityBase hosts provide the dialog controller; any other activity, or null,
		// shows nothing.
		if (act == null || !(act instanceof ActivityBase)) return;

		AlertDialogController d = ((ActivityBase) act).getAlertDialogController();

		String negText = APP.getString(R.string.cancel);
		String posText = APP.getString(R.string.account_regist_now);

		d.setListenerResult(new RegisterDialogListener(act, phone));
		d.showDialog(act, msg, "", negText, posText, true, false);
	}

	public static void openPhoneRegister(Activity act, String phone) {
		Bundle b = new Bundle();
		// The phone is forwarded only when it passes isPhoneNumber, so the register page gets no
		// phoneNum for empty or invalid input.
		if (isPhoneNumber(phone)) {
			b.putString("phoneNum", phone);
		}
		String fName = DyncEnterManager.makePageUrl("LoginRegisterFragment");
		DyncEnterManager.startActivityOrFragment(act, fName, b);
	}

	/** 轮询线程，每秒在主线程执行一次任务，直到被停止 */
	class PollingThread extends Thread {
		/**
		 * volatile so that stopPolling, called on another thread, is seen by the loop at its next
		 * check.
		 */
		private volatile boolean stopped;
		private Runnable task;

		@Override
		public void run() {
			// Posts through LoginModel's handler, which only the Context constructor creates. Each
			// cycle posts task and then sleeps one second, so the task may run once more after
			// stopPolling; an interrupt is printed and the loop keeps going.
			while (!stopped) {
				handler.post(task);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * A Thread can be started only once, so each PollingThread instance polls one time; task
		 * is set before start, so run sees it.
		 */
		public void startPolling(Runnable task) {
			this.task = task;
			stopped = false;
			start();
		}

		public void stopPolling() {
			stopped = true;
		}
	}

}
