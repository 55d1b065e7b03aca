/*
 * Defines a two-method Binder interface and the Stub and Proxy pair that carry its calls between
 * processes. A client gets an ICompaignService from asInterface. In the same process that is the
 * Stub itself; otherwise it is a Proxy that writes the interface token and the arguments into a
 * Parcel and calls transact with a transaction code. On the receiving side, Stub.onTransact checks
 * the token, reads the arguments in the same order, calls the concrete implementation, and writes
 * a no-exception header followed by any result.
 */
package com.meizu.compaign.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ICompaignService extends IInterface {
    boolean isCompaignOpend(long timestamp) throws RemoteException;

    /**
     * 配置debug模式
     */
    void setDebug(boolean param) throws RemoteException;

    abstract class Stub extends Binder implements ICompaignService {
        /**
         * Both sides must use this same string: the proxy writes it as the interface token, and
         * enforceInterface rejects a call whose token differs.
         */
        private static final String DESCRIPTOR = "com.meizu.compaign.service.ICompaignService";
        /**
         * Transaction codes pair each proxy call with its onTransact branch, so both ends must
         * agree on the numbers.
         */
        static final int TRANSACTION_isCompaignOpend = 1;
        static final int TRANSACTION_setDebug = 2;

        public Stub() {
            // Registering the descriptor makes queryLocalInterface return this object, which lets
            // asInterface skip the Proxy for callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, and a local Stub is returned as it is; any other binder is
         * wrapped in a new Proxy on each call.
         */
        public static ICompaignService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof ICompaignService) {
                return (ICompaignService) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_isCompaignOpend:
                    data.enforceInterface(DESCRIPTOR);
                    long _arg0 = data.readLong();
                    boolean _result = isCompaignOpend(_arg0);
                    // The header must come before the result, because the proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(_result ? 1 : 0);
                    return true;
                case TRANSACTION_setDebug:
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg1;
                    // Booleans travel as ints, so any nonzero value reads as true.
                    _arg1 = data.readInt() != 0;
                    setDebug(_arg1);
                    reply.writeNoException();
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements ICompaignService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }


            @Override
            public boolean isCompaignOpend(long timestamp) throws RemoteException {
                // Both parcels come from the shared pool and go back in the finally block, even
                // when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeLong(timestamp);
                    // Flags of 0 make this a blocking call that waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_isCompaignOpend, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setDebug(boolean param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(param ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_setDebug, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
