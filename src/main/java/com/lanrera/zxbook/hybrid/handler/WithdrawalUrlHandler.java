/*
 * Relays cash values reported by the web page to the account observer, so native listeners learn
 * the new amount.
 */
package com.lanrera.zxbook.hybrid.handler;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.zxbook.user.account.cash.AccountObserver;

public class WithdrawalUrlHandler extends BaseUrlHandler {

    @HandlerMethod
    public void onCashChanged(@Parameter("cash") int cash) {
        // The int is passed on as the page sent it, with no range check.
        AccountObserver.getInstance().notifyCashChanged(cash);
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.hybrid.handler.WithdrawalUrlHandler";
    }
}
