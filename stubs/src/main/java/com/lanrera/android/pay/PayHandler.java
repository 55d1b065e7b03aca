// Stand-in for the maker's pay library (com.lanrera.android.pay): one pay channel.
package com.lanrera.android.pay;

import android.app.Activity;

public abstract class PayHandler {
    /** The channel name PayManager finds this handler under. */
    public abstract String getPayType();

    /**
     * Billing stand-in: no payment SDK or wallet app is here, so every order ends unpaid.
     */
    public boolean pay(Activity activity, PayParams params) throws PayException {
        return false;
    }
}
