/*
 * Declares the calls other code makes on the ebook service and carries them across processes with
 * Binder. A caller gets an IEBookService through Stub.asInterface. Inside the service's own
 * process that is the Stub object itself; elsewhere it is a Proxy that writes the arguments into a
 * Parcel and transacts. On the service side, Stub.onTransact checks the interface token, reads the
 * arguments in the same order, calls the method the service implements and writes the result back.
 * Both sides rely on the shared transaction codes and on reading each Parcel in exactly the order
 * it was written.
 */
package com.meizu.media.ebook.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.media.session.MediaSessionCompat;

/**
 * The interface of EBookService, written as an AIDL compiler would write it: a Binder Stub that the
 * service extends and a Proxy for callers in another process.
 */
public interface IEBookService extends IInterface {
    /**
     * Through a Proxy, each call blocks the caller until the service answers, because the Proxy
     * transacts without the one-way flag.
     */
    String greet(String who) throws RemoteException;
    boolean authenticate(String token) throws RemoteException;
    void tryAuthenticate(boolean force) throws RemoteException;
    void updateActivities() throws RemoteException;
    void updateBookshelfRecord() throws RemoteException;
    void uploadBookshelfIds() throws RemoteException;
    void uploadReadProgress() throws RemoteException;
    boolean isAuthenticating() throws RemoteException;
    void stopService() throws RemoteException;
    /**
     * May be null; the token crosses the Binder behind a presence flag.
     */
    MediaSessionCompat.Token getSessionToken() throws RemoteException;
    int getSpeechModel() throws RemoteException;
    void setSpeechModel(int model) throws RemoteException;
    int getSpeechSpeed() throws RemoteException;
    void setSpeechSpeed(int speed) throws RemoteException;
    boolean initTts(String config) throws RemoteException;
    void setPluginDownloadInfo(String host) throws RemoteException;
    int getReadWordsPerMin() throws RemoteException;
    boolean isPlaying() throws RemoteException;

    /**
     * The service side: a subclass implements the interface methods, and onTransact dispatches
     * incoming codes to them.
     */
    abstract class Stub extends Binder implements IEBookService {
        /**
         * Sent as the interface token with every call and checked on arrival, so both sides must
         * use the same text.
         */
        private static final String DESCRIPTOR = "com.meizu.media.ebook.service.IEBookService";
        /**
         * Codes are consecutive from FIRST_CALL_TRANSACTION in declaration order. Moving or
         * inserting one renumbers all that follow, so the Stub and the Proxy must be built from
         * the same list.
         */
        static final int GREET = FIRST_CALL_TRANSACTION, AUTHENTICATE = GREET + 1, TRY_AUTHENTICATE = GREET + 2,
                UPDATE_ACTIVITIES = GREET + 3, UPDATE_BOOKSHELF_RECORD = GREET + 4, UPLOAD_BOOKSHELF_IDS = GREET + 5,
                UPLOAD_READ_PROGRESS = GREET + 6, IS_AUTHENTICATING = GREET + 7, STOP_SERVICE = GREET + 8,
                GET_SESSION_TOKEN = GREET + 9, GET_SPEECH_MODEL = GREET + 10, SET_SPEECH_MODEL = GREET + 11,
                GET_SPEECH_SPEED = GREET + 12, SET_SPEECH_SPEED = GREET + 13, INIT_TTS = GREET + 14,
                SET_PLUGIN_DOWNLOAD_INFO = GREET + 15, GET_READ_WORDS_PER_MIN = GREET + 16, IS_PLAYING = GREET + 17;

        public Stub() {
            // Registers this object for queryLocalInterface, which is what lets asInterface return
            // it directly within the process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IEBookService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only when the binder lives in this process; calls are then plain method
            // calls with no parceling.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IEBookService) {
                return (IEBookService) local;
            }
            // A remote binder gets a fresh Proxy on each call; a Proxy holds only the binder.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the framework's descriptor query, which is used for interface checks.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the table go to Binder's own handling; this also guarantees the
            // default case below only ever sees IS_PLAYING.
            if (code < GREET || code > IS_PLAYING) {
                return super.onTransact(code, data, reply, flags);
            }
            // A Parcel whose token is not DESCRIPTOR is rejected with a SecurityException before
            // any argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                // writeNoException goes before the result, matching the Proxy's readException
                // followed by its read.
                case GREET: { String r = greet(data.readString()); reply.writeNoException(); reply.writeString(r); break; }
                // Booleans travel as int 1 or 0.
                case AUTHENTICATE: { boolean r = authenticate(data.readString()); reply.writeNoException(); reply.writeInt(r ? 1 : 0); break; }
                // Any non-zero int reads as true.
                case TRY_AUTHENTICATE: tryAuthenticate(data.readInt() != 0); reply.writeNoException(); break;
                case UPDATE_ACTIVITIES: updateActivities(); reply.writeNoException(); break;
                case UPDATE_BOOKSHELF_RECORD: updateBookshelfRecord(); reply.writeNoException(); break;
                case UPLOAD_BOOKSHELF_IDS: uploadBookshelfIds(); reply.writeNoException(); break;
                case UPLOAD_READ_PROGRESS: uploadReadProgress(); reply.writeNoException(); break;
                case IS_AUTHENTICATING: { boolean r = isAuthenticating(); reply.writeNoException(); reply.writeInt(r ? 1 : 0); break; }
                case STOP_SERVICE: stopService(); reply.writeNoException(); break;
                // A leading int says whether a token follows: 1 followed by the token's own parcel
                // form, or 0 for null.
                case GET_SESSION_TOKEN: {
                    MediaSessionCompat.Token r = getSessionToken();
                    reply.writeNoException();
                    if (r != null) {
                        reply.writeInt(1);
                        r.writeToParcel(reply, 0);
                    } else {
                        reply.writeInt(0);
                    }
                    break;
                }
                case GET_SPEECH_MODEL: { int r = getSpeechModel(); reply.writeNoException(); reply.writeInt(r); break; }
                case SET_SPEECH_MODEL: setSpeechModel(data.readInt()); reply.writeNoException(); break;
                case GET_SPEECH_SPEED: { int r = getSpeechSpeed(); reply.writeNoException(); reply.writeInt(r); break; }
                case SET_SPEECH_SPEED: setSpeechSpeed(data.readInt()); reply.writeNoException(); break;
                case INIT_TTS: { boolean r = initTts(data.readString()); reply.writeNoException(); reply.writeInt(r ? 1 : 0); break; }
                case SET_PLUGIN_DOWNLOAD_INFO: setPluginDownloadInfo(data.readString()); reply.writeNoException(); break;
                case GET_READ_WORDS_PER_MIN: { int r = getReadWordsPerMin(); reply.writeNoException(); reply.writeInt(r); break; }
                // Only IS_PLAYING reaches this case, because of the range check above.
                default: { boolean r = isPlaying(); reply.writeNoException(); reply.writeInt(r ? 1 : 0); break; }
            }
            return true;
        }

        /**
         * Client side: turns each method into one transact and parses the reply.
         */
        private static class Proxy implements IEBookService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            /** Sends one call; {@code args} are Strings, Integers or Booleans. Returns the reply, read by the caller. */
            private Parcel call(int code, Parcel reply, Object... args) throws RemoteException {
                // The request Parcel is recycled in the finally block; the reply belongs to the
                // caller, who reads it and then recycles it.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (Object a : args) {
                        // A null is written as a null string. The int and boolean arguments come
                        // from primitives, so they are never null here.
                        if (a instanceof String || a == null) {
                            data.writeString((String) a);
                        } else if (a instanceof Boolean) {
                            data.writeInt((Boolean) a ? 1 : 0);
                        } else {
                            // Anything that is not a String or a Boolean must be an Integer, or
                            // this cast throws.
                            data.writeInt((Integer) a);
                        }
                    }
                    // Flags 0 make this a two-way call that waits for the reply.
                    remote.transact(code, data, reply, 0);
                    // Throws the exception the service wrote, if any; otherwise it consumes the
                    // no-exception marker so the result is read next.
                    reply.readException();
                    return reply;
                } finally {
                    data.recycle();
                }
            }

            private void callVoid(int code, Object... args) throws RemoteException {
                // Reads nothing from the reply; it only carries the exception status.
                call(code, Parcel.obtain(), args).recycle();
            }

            /**
             * Serves both int and boolean results; callers turn a non-zero value into true.
             */
            private int callInt(int code, Object... args) throws RemoteException {
                Parcel reply = call(code, Parcel.obtain(), args);
                int r = reply.readInt();
                reply.recycle();
                return r;
            }

            @Override
            public String greet(String who) throws RemoteException {
                // A String result needs its own reader, so greet does not go through callInt.
                Parcel reply = call(GREET, Parcel.obtain(), who);
                String r = reply.readString();
                reply.recycle();
                return r;
            }

            @Override
            public boolean authenticate(String token) throws RemoteException {
                return callInt(AUTHENTICATE, token) != 0;
            }

            @Override
            public void tryAuthenticate(boolean force) throws RemoteException {
                callVoid(TRY_AUTHENTICATE, force);
            }

            @Override
            public void updateActivities() throws RemoteException {
                callVoid(UPDATE_ACTIVITIES);
            }

            @Override
            public void updateBookshelfRecord() throws RemoteException {
                callVoid(UPDATE_BOOKSHELF_RECORD);
            }

            @Override
            public void uploadBookshelfIds() throws RemoteException {
                callVoid(UPLOAD_BOOKSHELF_IDS);
            }

            @Override
            public void uploadReadProgress() throws RemoteException {
                callVoid(UPLOAD_READ_PROGRESS);
            }

            @Override
            public boolean isAuthenticating() throws RemoteException {
                return callInt(IS_AUTHENTICATING) != 0;
            }

            @Override
            public void stopService() throws RemoteException {
                callVoid(STOP_SERVICE);
            }

            @Override
            public MediaSessionCompat.Token getSessionToken() throws RemoteException {
                Parcel reply = call(GET_SESSION_TOKEN, Parcel.obtain());
                // Mirrors the presence flag written by onTransact; 0 gives null.
                MediaSessionCompat.Token r = reply.readInt() != 0 ? MediaSessionCompat.Token.CREATOR.createFromParcel(reply) : null;
                reply.recycle();
                return r;
            }

            @Override
            public int getSpeechModel() throws RemoteException {
                return callInt(GET_SPEECH_MODEL);
            }

            @Override
            public void setSpeechModel(int model) throws RemoteException {
                callVoid(SET_SPEECH_MODEL, model);
            }

            @Override
            public int getSpeechSpeed() throws RemoteException {
                return callInt(GET_SPEECH_SPEED);
            }

            @Override
            public void setSpeechSpeed(int speed) throws RemoteException {
                callVoid(SET_SPEECH_SPEED, speed);
            }

            @Override
            public boolean initTts(String config) throws RemoteException {
                return callInt(INIT_TTS, config) != 0;
            }

            @Override
            public void setPluginDownloadInfo(String host) throws RemoteException {
                callVoid(SET_PLUGIN_DOWNLOAD_INFO, host);
            }

            @Override
            public int getReadWordsPerMin() throws RemoteException {
                return callInt(GET_READ_WORDS_PER_MIN);
            }

            @Override
            public boolean isPlaying() throws RemoteException {
                return callInt(IS_PLAYING) != 0;
            }
        }
    }
}
