package com.lanrera.zxbook.common.listener;

import com.lanrera.android.logger.Logger;

import java.lang.ref.WeakReference;

/**
 * Holds a {@link Listener2} through a weak reference.
 */
class WeakListenerProxy<T> {

    private final WeakReference<Listener2<T>> listenerRef;

    WeakListenerProxy(Listener2<T> listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Forwards the event to the listener if it is still reachable.
     *
     * @param event msg send out
     */
    void dispatchEvent(T event) {
        Listener2<T> l = listenerRef.get();
        if (null != l) {
            l.onEvent(event);
            Logger.d("WeakListenerProxy", "notify event to: " + l);
        }
    }

    boolean wraps(Listener2<T> listener) {
        return listenerRef.get() == listener;
    }
}
