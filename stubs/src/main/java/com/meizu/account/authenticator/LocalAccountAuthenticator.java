// Stand-in for the Flyme account app's authenticator (account type "com.meizu.account"): there is no Flyme
// account service here, so the account is a local one that exists only after the user signs in on
// LocalSignInActivity; until then a token request answers with the sign-in screen.
package com.meizu.account.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class LocalAccountAuthenticator extends AbstractAccountAuthenticator {
    public static final String ACCOUNT_TYPE = "com.meizu.account";

    private final Context mContext;

    public LocalAccountAuthenticator(Context context) {
        super(context);
        mContext = context;
    }

    private Bundle signIn(AccountAuthenticatorResponse response) {
        Intent intent = new Intent(mContext, LocalSignInActivity.class)
                .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle result = new Bundle();
        result.putParcelable(AccountManager.KEY_INTENT, intent);
        return result;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        return signIn(response);
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        AccountManager am = AccountManager.get(mContext);
        for (Account signedIn : am.getAccountsByType(ACCOUNT_TYPE)) {
            if (signedIn.name.equals(account.name)) {
                Bundle result = new Bundle();
                result.putString(AccountManager.KEY_ACCOUNT_NAME, signedIn.name);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, ACCOUNT_TYPE);
                // The token is the password AccountManager holds for this local account; no Flyme
                // server issues it.
                result.putString(AccountManager.KEY_AUTHTOKEN, am.getPassword(signedIn));
                return result;
            }
        }
        return signIn(response);
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return authTokenType;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
        return signIn(response);
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
