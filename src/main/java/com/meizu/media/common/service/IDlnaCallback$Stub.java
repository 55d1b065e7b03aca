/*
 * Implements the server side of the IDlnaCallback binder interface. asInterface returns the local
 * object when the binder lives in this process and otherwise wraps it in IDlnaCallbackProxy.
 * onTransact unpacks transaction 1 into an onResult call, and its read order must match what
 * IDlnaCallbackProxy writes.
 */
package com.meizu.media.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.HashMap;

public abstract class IDlnaCallback$Stub extends Binder implements IDlnaCallback {

	public IDlnaCallback$Stub() {
		attachInterface(this, "com.meizu.media.common.service.IDlnaCallback");
	}

	public static IDlnaCallback asInterface(IBinder binder) {
		if (binder == null){
			return null;
		}
		IInterface iff = (IInterface) binder.queryLocalInterface("com.meizu.media.common.service.IDlnaCallback");
		if (iff == null ||!(iff instanceof IDlnaCallback)) {
			return new IDlnaCallbackProxy(binder);
		}
		return (IDlnaCallback) iff;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		case INTERFACE_TRANSACTION: {
			reply.writeString("com.meizu.media.common.service.IDlnaCallback");
			return true;
		}

		// onResult
		case 1: {
			data.enforceInterface("com.meizu.media.common.service.IDlnaCallback");
			// Reads mirror IDlnaCallbackProxy.onResult: the error code, then the description, then
			// the map, which is rebuilt with this class's loader.
			int _code = data.readInt() ;
			String _desc = data.readString() ;
			HashMap _map = data.readHashMap(getClass().getClassLoader()) ;
			onResult(_code,_desc,_map) ;			
			reply.writeNoException();	
			return true;
		}
		}
		// Any other transaction code falls through to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}
}
