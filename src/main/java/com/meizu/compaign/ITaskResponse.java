/*
 * Defines a two-call Binder interface for reporting task completion across processes, in the
 * Stub/Proxy form used by Android AIDL. Stub receives transactions in onTransact, checks the
 * interface token, unmarshals the arguments, calls the abstract method, then writes a no-exception
 * marker followed by the boolean as an int. Proxy does the reverse on the caller side, and
 * asInterface returns either the local object or a Proxy. Both sides must keep the same
 * descriptor, transaction codes and argument order, or calls fail or read the wrong values.
 */
package com.meizu.compaign;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/*
 * Interface for callback
 */
public interface ITaskResponse extends IInterface {
    public static abstract class Stub extends Binder implements ITaskResponse {
        private static final String DESCRIPTOR = "com.meizu.compaign.ITaskResponse";

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface hand it to
            // callers in the same process.
            this.attachInterface(this, "com.meizu.compaign.ITaskResponse");
        }

        public static ITaskResponse asInterface(IBinder binder) {
            if (binder == null)
                return null;

            // A non-null local interface means the binder lives in this process, so it is used
            // directly; otherwise calls go through a Proxy that marshals them.
            IInterface localIInterface = binder.queryLocalInterface("com.meizu.compaign.ITaskResponse");
            if ((localIInterface != null) && (localIInterface instanceof ITaskResponse)) {
                return (ITaskResponse) localIInterface;
            } else {
                return new Proxy(binder);
            }
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's descriptor query, and it is answered
                // with DESCRIPTOR.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_finishTask:
                    // enforceInterface throws a SecurityException when the token the caller wrote
                    // with writeInterfaceToken does not match.
                    data.enforceInterface(DESCRIPTOR);
                    String title = data.readString();
                    long taskId = data.readLong();
                    long activityId = data.readLong();
                    Bundle bundle = null;
                    // An int flag comes before the Bundle: 0 means null, and any other value means
                    // a Bundle follows, matching the Proxy's write order.
                    if (data.readInt() != 0) {
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    }
                    boolean flag = finishTask(title, taskId, activityId, bundle);
                    // writeNoException must come before the result, because the Proxy calls
                    // readException before readInt.
                    reply.writeNoException();
                    reply.writeInt(flag ? 1 : 0);
                    return true;
                case TRANSACTION_finishTaskImplicit:
                    data.enforceInterface(DESCRIPTOR);
                    String tag = data.readString();
                    String action = data.readString();
                    String category = data.readString();
                    boolean bool = finishTaskImplicit(tag, action, category);
                    reply.writeNoException();
                    reply.writeInt(bool ? 1 : 0);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        // Transaction code
        static final int TRANSACTION_finishTask = IBinder.FIRST_CALL_TRANSACTION;
        /**
         * Codes start at FIRST_CALL_TRANSACTION and are shared by onTransact and Proxy, so
         * renumbering one side breaks dispatch.
         */
        static final int TRANSACTION_finishTaskImplicit = IBinder.FIRST_CALL_TRANSACTION + 1;

        static class Proxy implements ITaskResponse {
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

            /**
             * Writes the token, a string, two longs, then the null flag and the optional Bundle,
             * in exactly the order onTransact reads them. readException rethrows a remote failure,
             * and the parcels are recycled either way.
             */
            public boolean finishTask(String action, long taskId, long activityId, Bundle extra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(action);
                    data.writeLong(taskId);
                    data.writeLong(activityId);
                    if (null != extra) {
                        data.writeInt(1);
                        extra.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_finishTask, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() == 0 ? false : true;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            /**
             * Sends three strings in order, and the receiving side reads them by position, so only
             * their order ties the two ends together.
             */
            public boolean finishTaskImplicit(String action, String uri, String customExtra) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(action);
                    data.writeString(uri);
                    data.writeString(customExtra);
                    mRemote.transact(TRANSACTION_finishTaskImplicit, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() == 0 ? false : true;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }

    public boolean finishTask(String action, long taskId, long activityId, Bundle extra) throws RemoteException;

    public boolean finishTaskImplicit(String action, String uri, String customExtra) throws RemoteException;
}
