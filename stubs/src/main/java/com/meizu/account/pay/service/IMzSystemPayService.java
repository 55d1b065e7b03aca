// Stand-in for the Flyme account pay service interface (AIDL, written out by hand). The service is part of
// the Flyme account app, which is not here; only an in-process service can be reached.
package com.meizu.account.pay.service;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMzSystemPayService extends IInterface {
    String DESCRIPTOR = "com.meizu.account.pay.service.IMzSystemPayService";

    void pay(Bundle options, IMzSystemPayResponse response) throws RemoteException;

    abstract class Stub extends android.os.Binder implements IMzSystemPayService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The in-process service behind the binder, or null for a remote one (none exists here). */
        public static IMzSystemPayService asInterface(IBinder obj) {
            IInterface local = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMzSystemPayService ? (IMzSystemPayService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
