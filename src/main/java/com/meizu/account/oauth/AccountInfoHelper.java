/*
 * Looks up the device's accounts of one fixed account type through AccountManager and returns the
 * first one, or null when there is none; the boolean check is built on that same lookup.
 */
package com.meizu.account.oauth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Log;

public class AccountInfoHelper {

    private static final String TAG = AccountInfoHelper.class.getSimpleName();

    public static boolean hasMzAccount(Context context) {
        return getMzAccountInfo(context) != null;
    }

    public static Account getMzAccountInfo(Context context) {
        AccountManager am = AccountManager.get(context);
        Account account = null;
        Account[] accountsByType = am.getAccountsByType("com.meizu.account");
        if (accountsByType != null && accountsByType.length != 0) {
            // Having several accounts is only logged as an error, and the first entry in the
            // returned array is still used.
            if (accountsByType.length != 1) {
                Log.e(TAG, "more than 1 flyme account : " + accountsByType.length);
            }
            account = accountsByType[0];
        }
        return account;
    }
}
