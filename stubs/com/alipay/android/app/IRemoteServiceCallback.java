// Stand-in for the Alipay client's AIDL callback interface (com.alipay.android.app.IRemoteServiceCallback,
// shipped with the Alipay SDK, not on Maven Central).
package com.alipay.android.app;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteServiceCallback extends IInterface {
    boolean isHideLoadingScreen() throws RemoteException;

    void payEnd(boolean ret, String result) throws RemoteException;

    void startActivity(String packageName, String className, int callingPid, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteServiceCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
