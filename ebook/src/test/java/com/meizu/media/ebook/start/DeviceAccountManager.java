/*
 * Routes a token request to the authenticator service that the app's manifest declares for its
 * account type, and returns the reply as a future. getAuthToken finds that authenticator through
 * authenticatorOf. authenticatorOf scans the services in the app's own package that answer the
 * authenticator action, and reads each one's account type from its XML resource via accountType.
 * The matching service is built by Robolectric, and its binder is wrapped as the authenticator
 * interface. Answer is both the response handed to the authenticator and the future handed to the
 * caller, so the authenticator's onResult or onError releases waiters in getResult and posts the
 * callback.
 */
package com.meizu.media.ebook.start;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.xmlpull.v1.XmlPullParser;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's AccountManager as a device has it (registered in robolectric.properties): a token request
 * for an account type goes to the authenticator service that the manifest declares for that type, as the
 * system's account service does; Robolectric's own AccountManager answers only from its table.
 */
@Implements(AccountManager.class)
public class DeviceAccountManager extends ShadowAccountManager {
    /**
     * Used both as the intent action that finds authenticator services and as the meta-data key
     * naming each service's account-type XML resource.
     */
    private static final String AUTHENTICATOR = "android.accounts.AccountAuthenticator";

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            Activity activity, AccountManagerCallback<Bundle> callback, Handler handler) {
        IAccountAuthenticator authenticator = authenticatorOf(account.type);
        // Null means no declared service matches the type, so the request falls back to
        // Robolectric's own table.
        if (authenticator == null) {
            return super.getAuthToken(account, authTokenType, options, activity, callback, handler);
        }
        Answer answer = new Answer(callback, handler);
        try {
            // The authenticator is never handed null options; an empty bundle stands in for them.
            authenticator.getAuthToken(answer, account, authTokenType, options == null ? new Bundle() : options);
        } catch (RemoteException e) {
            // A failed binder call finishes the answer as an error; onError maps this code to
            // AuthenticatorException, which getResult then throws.
            answer.onError(AccountManager.ERROR_CODE_REMOTE_EXCEPTION, e.toString());
        }
        // Returned at once; it completes when the authenticator calls onResult or onError on it.
        return answer;
    }

    /** The authenticator of the manifest's service whose meta-data names this account type, bound as the system binds it. */
    private static IAccountAuthenticator authenticatorOf(String type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(AUTHENTICATOR).setPackage(app.getPackageName());
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA)) {
            // Bundle.getInt returns 0 for a missing key, and accountType turns 0 into null, so a
            // service without that entry never matches.
            if (info.serviceInfo.metaData == null || !type.equals(accountType(app, info.serviceInfo.metaData.getInt(AUTHENTICATOR)))) {
                continue;
            }
            try {
                // The manifest's service class must load and extend Service; a name that cannot be
                // loaded stops the test with an IllegalStateException.
                Class<? extends Service> service = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
                intent.setClassName(app, info.serviceInfo.name);
                // the system's account service holds this permission; the authenticator checks its caller for it
                shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
                // Creates the service through Robolectric's controller and binds it with the same
                // intent; the first matching service wins.
                return IAccountAuthenticator.Stub.asInterface(Robolectric.buildService(service, intent).create().get().onBind(intent));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }

    private static String accountType(Application app, int xml) {
        // A resource id of 0 means the meta-data had no account-type entry.
        if (xml == 0) {
            return null;
        }
        try (android.content.res.XmlResourceParser parser = app.getResources().getXml(xml)) {
            // Only the first start tag, the root element, is read; its android:accountType
            // attribute is the type, or null if absent.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    return parser.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType");
                }
            }
        } catch (Exception e) {
            // A resource or parse failure stops the test rather than skipping the service.
            throw new IllegalStateException(e);
        }
        return null;
    }

    /** The authenticator's answer, handed to the caller's callback on its handler (else the main thread). */
    private static final class Answer extends IAccountAuthenticatorResponse.Stub implements AccountManagerFuture<Bundle> {
        private final AccountManagerCallback<Bundle> callback;
        private final Handler handler;
        /**
         * Opens once, on the first answer; isDone and getResult both read it.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * Written in finish before the latch opens, so a thread returning from await sees these
         * values.
         */
        private Bundle result;
        private Exception error;

        Answer(AccountManagerCallback<Bundle> callback, Handler handler) {
            this.callback = callback;
            // With no handler given, callbacks are posted to the main looper.
            this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        }

        @Override
        public void onResult(Bundle value) {
            finish(value, null);
        }

        /**
         * Progress notices need no action; the answer stays open until a result or error arrives.
         */
        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
            // Only the cancel code becomes OperationCanceledException; every other code, the
            // remote-exception one included, becomes AuthenticatorException.
            finish(null, code == AccountManager.ERROR_CODE_CANCELED
                    ? new OperationCanceledException(message) : new AuthenticatorException(message));
        }

        /** Only the first answer counts: a sign-in screen answers its own copy of the request later. */
        private synchronized void finish(Bundle value, Exception failure) {
            if (done.getCount() == 0) {
                return;
            }
            result = value;
            error = failure;
            done.countDown();
            // Because later answers return early above, the callback is posted at most once. It
            // receives this future already done, so its getResult returns without waiting.
            if (callback != null) {
                handler.post(() -> callback.run(this));
            }
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // Cancelling has no effect and reports failure.
            return false;
        }

        @Override
        public boolean isCancelled() {
            return false;
        }

        @Override
        public boolean isDone() {
            return done.getCount() == 0;
        }

        @Override
        public Bundle getResult() throws OperationCanceledException, AuthenticatorException {
            return getResult(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
        }

        @Override
        public Bundle getResult(long timeout, TimeUnit unit) throws OperationCanceledException, AuthenticatorException {
            try {
                // A timeout is reported as cancellation, and so is an interrupt below.
                if (!done.await(timeout, unit)) {
                    throw new OperationCanceledException("no answer");
                }
            } catch (InterruptedException e) {
                throw new OperationCanceledException(e);
            }
            // The stored error can only be one of the two types built in onError, so these casts
            // hold.
            if (error instanceof OperationCanceledException) {
                throw (OperationCanceledException) error;
            }
            if (error != null) {
                throw (AuthenticatorException) error;
            }
            return result;
        }
    }
}
