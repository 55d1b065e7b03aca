/*
 * Base for event handlers that hold one listener: listen() replaces it and removeListen() clears
 * it, each then calling a subclass hook, and onEvent() pushes data to whoever is listening.
 */
package com.meizu.compaign.hybrid.event;

import com.meizu.compaign.hybrid.handler.base.BaseUrlHandler;
import com.meizu.compaign.hybrid.method.EventListener;
import com.meizu.compaign.hybrid.method.HandlerMethod;
import com.meizu.compaign.hybrid.method.HandlerMethodInfo;

public class EventBase extends BaseUrlHandler {

    protected HandlerMethodInfo.EventSourceListener mListener;

    @HandlerMethod
    public final void listen(@EventListener HandlerMethodInfo.EventSourceListener listener) {
        mListener = listener;
        // The listener is set before onListen, so data a subclass sends there reaches it.
        onListen();
    }

    @HandlerMethod
    public final void removeListen() {
        mListener = null;
        onRemoveListen();
    }

    protected void onListen() {

    }

    protected void onRemoveListen() {

    }

    protected final boolean onEvent(Object data) {
        // Returns false and drops the data when nobody listens; subclasses read this as not
        // handled.
        boolean success = false;
        if (mListener != null) {
            mListener.onEvent(data);
            success = true;
        }
        return success;
    }


}
