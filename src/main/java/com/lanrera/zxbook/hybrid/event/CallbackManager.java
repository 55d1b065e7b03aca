/*
 * Fans out web-task results across the whole process. Listeners register, and onEvent hands the
 * same type, key and result to each listener in registration order, on the caller's thread.
 */
package com.lanrera.zxbook.hybrid.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the results of tasks started by web pages to the pages that listen.
 */
public class CallbackManager {
    private static final CallbackManager INSTANCE = new CallbackManager();
    /**
     * Copy-on-write, so a listener may add or remove listeners while onEvent iterates; such
     * changes take effect from the next event.
     */
    private final List<CallbackListener> listeners = new CopyOnWriteArrayList<>();

    public static CallbackManager getInstance() {
        return INSTANCE;
    }

    public void addListener(CallbackListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CallbackListener listener) {
        listeners.remove(listener);
    }

    /**
     * A listener added twice hears each event twice, and a single removeListener drops only one
     * occurrence.
     */
    public void onEvent(int type, String key, Object result) {
        for (CallbackListener listener : listeners) {
            listener.onEvent(type, key, result);
        }
    }
}
