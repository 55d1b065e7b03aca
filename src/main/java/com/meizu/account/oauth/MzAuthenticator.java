/*
 * Requests auth tokens for a scope from AccountManager, either blocking for up to 30 seconds or
 * through a callback that reports to a listener. Both paths take the first account from
 * AccountInfoHelper, or a placeholder account, and can request invalidation. They then map the
 * result Bundle's authtoken, intent or errorMessage key to a token, an MzAuthException or a
 * listener call. The cancelled flag and the authFuture field are shared by both paths and reset by
 * every request, so a cancel made before a new request is undone by that request.
 */
package com.meizu.account.oauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.concurrent.TimeUnit;

public class MzAuthenticator {

    private final static String TAG = MzAuthenticator.class.getSimpleName();

    public static final String ACCOUNT_TYPE = "com.meizu.account";

    public static final String SCOPE_BASIC = "basic";

    private String scope;

    private Context context;

    /**
     * Set by cancel and cleared at the start of each request, then checked when a result arrives
     * so that late results are dropped.
     */
    private boolean cancelled;

    /**
     * Future of the latest request only; each getAuthToken call overwrites it.
     */
    AccountManagerFuture<Bundle> authFuture;

    public MzAuthenticator(Context ctx, String scope) {
        this.context = ctx;
        this.scope = scope;
        // A null or empty scope falls back to basic.
        if (TextUtils.isEmpty(this.scope)) {
            this.scope = SCOPE_BASIC;
        }
    }

    public String getAuthToken(boolean refresh) throws MzAuthException {
        AccountManager am = AccountManager.get(context);
        Account account = AccountInfoHelper.getMzAccountInfo(context);
        if (account == null) {
            // With no account on the device, a placeholder account of the same type is still
            // passed to AccountManager.
            account = new Account("unknown", ACCOUNT_TYPE);
        }

        Bundle options = new Bundle();
        if (refresh) {
            // Refresh only adds an invalidateToken flag to the options bundle sent with the
            // request.
            options.putBoolean("invalidateToken", true);
        }
        String token = null;
        cancelled = false;
        authFuture = am.getAuthToken(account, scope, options, null,
            null, null);
        Bundle result = null;
        try {
            // getResult blocks the calling thread, and a timeout, cancellation or authenticator
            // error is rethrown as an MzAuthException with the cause attached.
            result = authFuture.getResult(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new MzAuthException("Error while get mzauthToken", e);
        }
        if (authFuture.isDone()) {
            // If cancel ran while this call was waiting, no branch runs, token stays null, and the
            // null check below throws.
            if (!cancelled) {
                if (result.containsKey("authtoken")) {
                    token = result.getString("authtoken");
                } else if (result.containsKey("intent")) {
                    // An intent result means user interaction is needed, so it goes to the caller
                    // inside the exception rather than as a token.
                    Intent intent = (Intent) result.getParcelable("intent");
                    throw new MzAuthException(intent);
                } else if (result.containsKey("errorMessage")) {
                    throw new MzAuthException(result.getString("errorMessage"));
                } else {
                    throw new MzAuthException("unknown error from sdk");
                }
            }
        }

        if (token == null) {
            throw new MzAuthException("Got null auth token for scope: " + this.scope);
        }
        return token;
    }

    public void getAuthToken(boolean refresh, final MzAuthListener listener) {
        AccountManager am = AccountManager.get(context);
        Account account = AccountInfoHelper.getMzAccountInfo(context);
        if (account == null) {
            account = new Account("unknown", ACCOUNT_TYPE);
        }

        Bundle options = new Bundle();
        if (refresh) {
            options.putBoolean("invalidateToken", true);
        }
        cancelled = false;
        // With a null handler, AccountManager runs this callback on the main thread.
        authFuture = am.getAuthToken(account, scope, options, null,
            new AccountManagerCallback<Bundle>() {
                @Override
                public void run(AccountManagerFuture<Bundle> bundleAccountManagerFuture) {
                    Log.d(TAG, "receive account callback");
                    // Checked first so that a cancelled request reaches no listener method; the
                    // notify helpers check the flag again.
                    if (cancelled) {
                        Log.d(TAG, "op canceled.");
                        return;
                    }
                    try {
                        Bundle result = bundleAccountManagerFuture.getResult();
                        if (result != null) {
                            String errorMessage = null;
                            if (result.containsKey("authtoken")) {
                                String token = result.getString("authtoken");
                                notifySuccess(token, listener);
                            } else if (result.containsKey("intent")) {
                                Intent intent = (Intent) result.getParcelable("intent");
                                notifyHandleIntent(intent, listener);
                            } else {
                                if (result.containsKey("errorMessage")) {
                                    errorMessage = result.getString("errorMessage");
                                } else {
                                    errorMessage = "unknown error from sdk";
                                }
                                notifyError(errorMessage, listener);
                            }
                        } else {
                            // A null result bundle is reported the same way as a bundle with none
                            // of the known keys.
                            notifyError("unknown error from sdk", listener);
                        }
                    } catch (OperationCanceledException e) {
                        // 操作被取消时不回调
                    } catch (Exception e) {
                        // Any other failure from getResult is collapsed into the generic error
                        // text, so the original exception is not passed on.
                        notifyError("unknown error from sdk", listener);
                    }
                }
            }, null);
    }

    /**
     * Each notify helper drops the call when the listener is null or cancel has been called.
     */
    private void notifySuccess(String token, final MzAuthListener listener) {
        if (listener != null && !cancelled) {
            listener.onSuccess(token);
        }
    }

    private void notifyHandleIntent(Intent intent, final MzAuthListener listener) {
        if (listener != null && !cancelled) {
            listener.onHandleIntent(intent);
        }
    }

    private void notifyError(String errMsg, final MzAuthListener listener) {
        if (listener != null && !cancelled) {
            listener.onError(errMsg);
        }
    }

    /**
     * Only sets the flag; the AccountManager request keeps running, and its result is ignored when
     * it arrives.
     */
    public void cancel() {
        cancelled = true;
    }
}
