/*
 * Asks the page to refresh and relays its completion back to native code.
 */
package com.lanrera.android.hybrid.event;

import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.Parameter;
import com.lanrera.android.hybrid.utils.CompletionCallback;

public class RefreshEvent extends EventBase {
    private CompletionCallback<Boolean> refreshCallback;

    /**
     * Stores the callback before firing, so the page's onRefreshFinished can reach it; returns
     * false when no page listener is registered, meaning no refresh was requested.
     */
    public boolean doRefresh(CompletionCallback<Boolean> callback) {
        refreshCallback = callback;
        return onEvent(null);
    }

    @HandlerMethod
    public void onRefreshFinished(@Parameter("success") boolean success) {
        if (refreshCallback != null) {
            refreshCallback.onResult(success);
        }
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.event.RefreshEvent";
    }
}
