/*
 * Acts as the client side of IDlnaCallback. onResult writes its arguments into a parcel and sends
 * transaction 1, which IDlnaCallback$Stub.onTransact unpacks.
 */
package com.meizu.media.common.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

class IDlnaCallbackProxy implements IDlnaCallback {
	private IBinder remote;

	IDlnaCallbackProxy(IBinder remote) {
		this.remote = remote;
	}

	public IBinder asBinder() {
		return remote;
	}

	public void onResult(int errCode,String errDesc,Map result) throws RemoteException {
		Parcel _data = Parcel.obtain();
		Parcel _reply = Parcel.obtain();
		try {
			_data.writeInterfaceToken("com.meizu.media.common.service.IDlnaCallback");
			_data.writeInt(errCode) ;
			_data.writeString(errDesc);
			_data.writeMap(result) ;
			// transaction code of onResult
			remote.transact(1, _data, _reply, 0);
			// Transaction flag 0 makes the call wait for the reply; this line rethrows any
			// exception reported by the remote onResult.
			_reply.readException();

		} finally {
			// Both parcels are returned to the pool even when the transaction throws.
			_reply.recycle();
			_data.recycle();
		}
	}
}
