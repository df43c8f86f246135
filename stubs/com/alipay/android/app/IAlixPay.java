// Stand-in for the Alipay client's AIDL service interface (com.alipay.android.app.IAlixPay, shipped
// with the Alipay SDK, not on Maven Central). No Alipay client runs here: a bound proxy answers unpaid.
package com.alipay.android.app;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAlixPay extends IInterface {
    String Pay(String orderInfo) throws RemoteException;

    void registerCallback(IRemoteServiceCallback callback) throws RemoteException;

    void unregisterCallback(IRemoteServiceCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IAlixPay {
        public static IAlixPay asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            if (binder instanceof IAlixPay) {
                return (IAlixPay) binder;
            }
            return new IAlixPay() {
                public String Pay(String orderInfo) {
                    return "resultStatus={4000};memo={unpaid};result={}";
                }

                public void registerCallback(IRemoteServiceCallback callback) {
                }

                public void unregisterCallback(IRemoteServiceCallback callback) {
                }

                public IBinder asBinder() {
                    return null;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
