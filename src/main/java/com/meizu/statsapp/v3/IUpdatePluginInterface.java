/*
 * Defines a three-call Binder interface for asking another side for a plugin version string and an
 * MD5 string, and for asking it to copy into a given directory. Stub is the receiving side: a
 * subclass implements the three methods, and onTransact unpacks each numbered transaction, calls
 * the matching method and writes the result into the reply. Proxy is the calling side: each method
 * writes the descriptor token and any argument, sends the same code through transact, then reads
 * an exception marker and the result. Codes 1, 2 and 3, the descriptor string and the order of
 * values in each parcel must match on both sides.
 */
package com.meizu.statsapp.v3;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUpdatePluginInterface extends IInterface {
    /**
     * Sent as transaction code 1, with a string in the reply.
     */
    String getRemotePluginVersion() throws RemoteException;

    String getRemotePluginMd5() throws RemoteException;

    /**
     * Sent as code 3 with the directory string as its only argument; the boolean crosses the
     * process boundary as an int.
     */
    boolean copyFromRemote(String localSourceDir) throws RemoteException;

    public abstract static class Stub extends Binder implements IUpdatePluginInterface {

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface on the same
            // binder return it directly, so same-process callers skip marshalling.
            this.attachInterface(this, "com.meizu.statsapp.v3.IUpdatePluginInterface");
        }

        public static IUpdatePluginInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                // A local match means the binder lives in this process and is returned as is;
                // otherwise, for example with a binder from another process, it is wrapped in a
                // Proxy that marshals each call.
                IInterface iin = obj.queryLocalInterface("com.meizu.statsapp.v3.IUpdatePluginInterface");
                return iin != null && iin instanceof IUpdatePluginInterface ? (IUpdatePluginInterface)iin : new Proxy(obj);
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean result;
            label59: {
                String _result;
                switch (code) {
                    case 1:
                        // Rejects a parcel whose interface token differs from the descriptor, so a
                        // transaction meant for another interface cannot reach the method.
                        data.enforceInterface("com.meizu.statsapp.v3.IUpdatePluginInterface");
                        _result = this.getRemotePluginVersion();
                        // writeNoException must come before the result because the Proxy calls
                        // readException first; swapping the order would make the client misread
                        // the reply.
                        reply.writeNoException();
                        reply.writeString(_result);
                        result = true;
                        break label59;
                    case 2:
                        data.enforceInterface("com.meizu.statsapp.v3.IUpdatePluginInterface");
                        _result = this.getRemotePluginMd5();
                        reply.writeNoException();
                        reply.writeString(_result);
                        result = true;
                        break label59;
                    case 3:
                        data.enforceInterface("com.meizu.statsapp.v3.IUpdatePluginInterface");
                        String _arg0 = data.readString();
                        boolean _result1 = this.copyFromRemote(_arg0);
                        reply.writeNoException();
                        // Written as 1 for true and 0 for false; the Proxy treats any nonzero int
                        // as true.
                        reply.writeInt(_result1 ? 1 : 0);
                        result = true;
                        break label59;
                    case 1598968902:
                        // Answers this code with the descriptor itself and, unlike the numbered
                        // calls, checks no interface token first.
                        reply.writeString("com.meizu.statsapp.v3.IUpdatePluginInterface");
                        result = true;
                        break label59;
                    default:
                        // Codes not handled above are passed to Binder's own onTransact.
                        result = super.onTransact(code, data, reply, flags);
                }

                return result;
            }

            return result;
        }

        static class Proxy implements IUpdatePluginInterface {
            /**
             * The binder every call is sent through; asBinder hands it back so the proxy can be
             * passed on.
             */
            private IBinder binder;

            Proxy(IBinder object) {
                this.binder = object;
            }

            @Override
            public IBinder asBinder() {
                return this.binder;
            }

            @Override
            public String getRemotePluginVersion() throws RemoteException {
                // Both parcels are taken from the pool and recycled in finally, even when transact
                // or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken("com.meizu.statsapp.v3.IUpdatePluginInterface");
                    // Flags 0 makes this a two-way call, so the reply parcel is filled before
                    // transact returns.
                    this.binder.transact(1, _data, _reply, 0);
                    // Rethrows an exception that the receiving side wrote in place of the
                    // no-exception marker, before any result is read.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public String getRemotePluginMd5() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken("com.meizu.statsapp.v3.IUpdatePluginInterface");
                    this.binder.transact(2, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            @Override
            public boolean copyFromRemote(String localSourceDir) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.meizu.statsapp.v3.IUpdatePluginInterface");
                    // Written after the token and before transact, matching the readString order
                    // in Stub case 3.
                    _data.writeString(localSourceDir);
                    this.binder.transact(3, _data, _reply, 0);
                    _reply.readException();
                    _result = 0 != _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }
}
