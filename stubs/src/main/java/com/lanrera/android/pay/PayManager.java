// Stand-in for the maker's pay library (com.lanrera.android.pay): hands an order to the handler of
// its channel; the handlers answer unpaid.
package com.lanrera.android.pay;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayManager {
    private static final PayManager INSTANCE = new PayManager();
    private final Map<String, PayHandler> handlers = new HashMap<>();

    public static PayManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addHandler(PayHandler handler) {
        handlers.put(handler.getPayType(), handler);
    }

    public boolean pay(Activity activity, String payType, PayParams params) throws PayException {
        PayHandler handler;
        synchronized (this) {
            handler = handlers.get(payType);
        }
        if (handler == null) {
            throw new PayException("no pay channel " + payType);
        }
        return handler.pay(activity, params);
    }
}
