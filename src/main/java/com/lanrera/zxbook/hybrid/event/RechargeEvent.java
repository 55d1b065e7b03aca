/*
 * Forwards purchase results to the web page. The event registers with PurchaseManager when it is
 * constructed and unregisters in onDestroy.
 */
package com.lanrera.zxbook.hybrid.event;

import com.lanrera.android.hybrid.event.EventBase;
import com.lanrera.zxbook.user.purchase.PurchaseManager;
import com.lanrera.zxbook.user.purchase.ResultCallback;

public class RechargeEvent extends EventBase implements ResultCallback {

    public RechargeEvent() {
        PurchaseManager.getInstance().addResultListener(this);
    }

    @Override
    public void onDestroy() {
        PurchaseManager.getInstance().removeResultListener(this);
        super.onDestroy();
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.event.RechargeEvent";
    }

    @Override
    public void onResult(int errorCode) {
        // The error code is sent as a bare number, with no wrapping JSON object.
        onEvent(errorCode);
    }
}
