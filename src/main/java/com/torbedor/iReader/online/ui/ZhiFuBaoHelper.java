/*
 * Runs one payment at a time through a bound remote payment service. pay4Msp and pay4Client differ
 * only in the Intent action they pass to pay. pay binds if no interface is held, and a worker
 * thread waits on mLock until onServiceConnected stores the interface and notifies. The thread
 * then registers the callback, calls Pay, unbinds, clears the interface and posts the result
 * string via APP.sendMessage. The callback object launches activities on request of the service.
 */
package com.torbedor.iReader.online.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

public class ZhiFuBaoHelper {

	private static final String PACKAGE_NAME_PAY_PLUGIN = "com.alipay.android.app.IAlixPay";
	private static final String PACKAGE_NAME_PAY_CLIENT = "com.eg.android.AlipayGphone.IAlixPay";

	/**
	 * Created lazily by getInstance and never replaced afterwards.
	 */
	private static ZhiFuBaoHelper mInstance = null;
	private IAlixPay mAlixPay;
	/**
	 * Set while a payment runs; cleared after Pay returns or an exception occurs.
	 */
	private boolean mIsPaying = false;
	/**
	 * Monitor the payment thread waits on until onServiceConnected sets mAlixPay.
	 */
	private Object mLock = new Object();

	private ZhiFuBaoHelper() {
	}

	public final static ZhiFuBaoHelper getInstance() {
		if (mInstance == null) {
			mInstance = new ZhiFuBaoHelper();
		}
		return mInstance;
	}

	/**
	 * 调用msp插件进行支付
	 * 
	 * @param orderInfo
	 * @return
	 */
	public boolean pay4Msp(String orderInfo) {
		Intent intent = new Intent(PACKAGE_NAME_PAY_PLUGIN);
		return pay(orderInfo, intent);
	}

	/**
	 * 调用支付宝钱包进行支付
	 * 
	 * @param orderInfo
	 * @return
	 */
	public boolean pay4Client(String orderInfo) {
		Intent intent = new Intent(PACKAGE_NAME_PAY_CLIENT);
		return pay(orderInfo, intent);
	}

	/**
	 * Returns false without doing anything when a payment is already running; otherwise it returns
	 * true at once, and the result arrives later through APP.sendMessage.
	 */
	private boolean pay(final String orderInfo, Intent intent) {

		boolean isOK = true;
		LOG.E("LOG", "OrderInfo:" + orderInfo);
		if (mIsPaying) {
			isOK = false;
		} else {
			mIsPaying = true;
			// Binds only when no interface is held; each finished payment sets it back to null, so
			// each later payment binds again.
			if (mAlixPay == null) {
				APP.bindService(intent, mServiceConnection,
						Context.BIND_AUTO_CREATE);
			}
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						synchronized (mLock) {
							if (mAlixPay == null) {
								mLock.wait();
							}
						}
						// The callback stays registered for the duration of one Pay call and is
						// removed afterwards.
						mAlixPay.registerCallback(mCallback);
						String strRet = mAlixPay.Pay(orderInfo);
						mIsPaying = false;
						mAlixPay.unregisterCallback(mCallback);
						APP.unbindService(mServiceConnection);
						mAlixPay = null;
						APP.sendMessage(613, strRet);
					} catch (Exception e) {
						mIsPaying = false;
						e.printStackTrace();
						// An exception sends an empty string with the same code, so a listener
						// gets a message even when the payment fails.
						APP.sendMessage(613, "");
					}
				}
			}).start();
		}
		return isOK;
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mAlixPay = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			synchronized (mLock) {
				mAlixPay = IAlixPay.Stub.asInterface(service);
				mLock.notify();
			}
		}
	};

	/**
	 * callback的作用是：通过pay接口中设置的callback所提供的方式回调处于其他进程且没有界面的 Service
	 */
	private IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {

		@Override
		public boolean isHideLoadingScreen() throws RemoteException {
			return false;
		}

		@Override
		public void payEnd(boolean ret, String b) throws RemoteException {

		}

		@Override
		public void startActivity(String packageName, String className,
				int iCallingPId, Bundle bundle) throws RemoteException {
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			// Adds the calling pid to the extras, creating a bundle when the service passes none,
			// then launches the named class.
			if (bundle == null) {
				bundle = new Bundle();
			}
			try {
				bundle.putInt("CallingPid", iCallingPId);
				intent.putExtras(bundle);
			} catch (Exception e) {
				e.printStackTrace();
			}
			intent.setClassName(packageName, className);
			APP.startActivity(intent);
		}
	};
}
