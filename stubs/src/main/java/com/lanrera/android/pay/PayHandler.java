// Stand-in for the maker's pay library (com.lanrera.android.pay): one pay channel.
package com.lanrera.android.pay;

import android.app.Activity;

public abstract class PayHandler {
    /** The channel name PayManager finds this handler under. */
    public abstract String getPayType();

    /**
     * Billing stand-in: no payment SDK or wallet app is here, so every order ends unpaid. The
     * library returns only for a paid order (its callers take any answer as paid) and reports
     * one that is not paid by throwing.
     */
    public boolean pay(Activity activity, PayParams params) throws PayException {
        throw new PayException("未支付");
    }
}
