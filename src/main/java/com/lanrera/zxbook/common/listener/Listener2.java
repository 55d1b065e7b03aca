package com.lanrera.zxbook.common.listener;

/**
 * Receives events dispatched by {@link WeakRefListenerManager}.
 */

public interface Listener2<T> {

    /**
     * handle event
     *
     * @param event the dispatched event
     */
    void onEvent(T event);

}
