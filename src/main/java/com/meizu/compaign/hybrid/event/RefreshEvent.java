/*
 * Asks the page to refresh and reports the page's result back through a stored callback.
 */
package com.meizu.compaign.hybrid.event;

import com.meizu.compaign.hybrid.method.HandlerMethod;
import com.meizu.compaign.hybrid.method.Parameter;
import com.meizu.compaign.sdkcommon.utils.ResultCallback;

public class RefreshEvent extends EventBase {
    private ResultCallback<Boolean> callback;

    public boolean doRefresh(ResultCallback<Boolean> result) {
        this.callback = result;
        // Returns false when no listener is set; the callback is still stored and is replaced by
        // the next doRefresh.
        return onEvent(null);
    }

    @HandlerMethod
    public void onRefreshFinished(@Parameter("success") boolean success) {
        if (callback != null) {
            callback.postResult(success);
        }
    }
}
