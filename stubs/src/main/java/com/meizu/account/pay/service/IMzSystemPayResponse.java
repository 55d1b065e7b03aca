// Stand-in for the Flyme account pay service's callback interface (AIDL, written out by hand, local only).
package com.meizu.account.pay.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMzSystemPayResponse extends IInterface {
    void onResult(Bundle data) throws RemoteException;

    void onError(int code, String message) throws RemoteException;

    abstract class Stub extends Binder implements IMzSystemPayResponse {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
