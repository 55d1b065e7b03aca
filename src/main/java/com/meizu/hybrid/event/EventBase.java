/*
 * Holds at most one event listener, which web code sets through listen and clears through
 * removeListen. Subclasses push values to it with onEvent. onListen and onRemoveListen are empty
 * hooks that run after each change.
 */
package com.meizu.hybrid.event;

import com.meizu.hybrid.handler.base.BaseUrlHandler;
import com.meizu.hybrid.method.EventListener;
import com.meizu.hybrid.method.HandlerMethod;
import com.meizu.hybrid.method.HandlerMethodInfo$EventSourceListener;

public class EventBase extends BaseUrlHandler {

    protected HandlerMethodInfo$EventSourceListener mListener;

    @HandlerMethod
    public final void listen(@EventListener HandlerMethodInfo$EventSourceListener listener) {
        mListener = listener;
        onListen();
    }

    @HandlerMethod
    public final void removeListen() {
        this.mListener = null;
        onRemoveListen();
    }

    /**
     * Returns false when no listener is set, so callers can fall back to their own handling.
     */
    protected final boolean onEvent(Object object) {
        if (mListener != null) {
            mListener.onEvent(object);
            return true;
        }
        return false;
    }

    protected void onListen() {

    }

    protected void onRemoveListen() {

    }

}
