/*
 * Passes results from CallbackManager on to the web page. Each instance registers as a listener
 * when it is constructed and unregisters in onDestroy. Every type, key and result it receives is
 * wrapped in a Result and given to EventBase.onEvent.
 */
package com.lanrera.zxbook.hybrid.event;

import android.support.annotation.Keep;

import com.lanrera.android.hybrid.event.EventBase;
import com.lanrera.android.logger.Logger;

public class CallbackEvent extends EventBase implements CallbackListener {
    @Keep
    private static class Result {
        int type;
        String key;
        Object result;

        public Result(int type, String key, Object result) {
            this.type = type;
            this.key = key;
            this.result = result;
        }
    }

    public CallbackEvent() {
        CallbackManager.getInstance().addListener(this);
    }

    @Override
    protected void onListen() {
        super.onListen();
        Logger.i("CallbackEvent", "onListen() called");
    }

    @Override
    public void onDestroy() {
        CallbackManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onEvent(int type, String key, Object result) {
        onEvent(new Result(type, key, result));
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.hybrid.event.CallbackEvent";
    }
}
