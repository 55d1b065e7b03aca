/*
 * Base for handlers that push events to the page: listen stores one callback from the page and
 * removeListen clears it. Each then calls a hook that subclasses override to subscribe to or
 * unsubscribe from their sources.
 */
package com.lanrera.android.hybrid.event;

import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.EventListener;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;

public class EventBase extends BaseUrlHandler {

    /**
     * Only one callback is held, so a second listen call replaces the first.
     */
    protected HandlerMethodInfo.EventCallback listener;

    @HandlerMethod
    public final void listen(@EventListener HandlerMethodInfo.EventCallback listener) {
        this.listener = listener;
        onListen();
    }

    @HandlerMethod
    public final void removeListen() {
        listener = null;
        onRemoveListen();
    }

    /**
     * Returns whether a listener received the event, which lets callers such as MBack fall back to
     * default handling when it is false.
     */
    protected final boolean onEvent(Object param) {
        if (listener != null) {
            listener.onEvent(param);
            return true;
        }
        return false;
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.event.EventBase";
    }

    protected void onListen() {

    }

    protected void onRemoveListen() {

    }
}
