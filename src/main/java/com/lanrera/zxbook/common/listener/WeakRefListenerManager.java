/*
 * Keeps listeners through WeakListenerProxy weak references, so registering does not keep a
 * listener alive. add rejects a listener that is already held, and remove finds it by reference
 * identity. dispatch sends each event to every listener still reachable. A proxy whose listener
 * was collected stays in the list and is skipped on dispatch.
 */
package com.lanrera.zxbook.common.listener;

import com.lanrera.android.logger.Logger;

import java.util.ArrayList;
import java.util.List;

public class WeakRefListenerManager<T> {

    /**
     * Created on the first add and null until then; remove, find and dispatch all treat null as
     * "no listeners".
     */
    private List<WeakListenerProxy<T>> proxies;

    public void addListener(Listener2<T> listener) {
        if (proxies == null) {
            proxies = new ArrayList<>();
        }
        // Duplicates are detected by reference identity through wraps, so adding the same instance
        // twice keeps one entry.
        if (findProxy(listener) == null) {
            proxies.add(new WeakListenerProxy<>(listener));
            Logger.d("WeakRefListenerManager", "add listener size = " + proxies.size());
        } else {
            Logger.e("WeakRefListenerManager", "add listener already exist: " + listener);
        }
    }

    public void removeListener(Listener2<T> listener) {
        WeakListenerProxy<T> proxy = findProxy(listener);
        if (null != proxy) {
            proxies.remove(proxy);
            Logger.d("WeakRefListenerManager", "remove listener size = " + proxies.size());
        }
    }

    private WeakListenerProxy<T> findProxy(Listener2<T> listener) {
        if (proxies != null) {
            for (WeakListenerProxy<T> proxy : proxies) {
                if (proxy.wraps(listener)) {
                    return proxy;
                }
            }
        }

        return null;
    }

    public void dispatchEvent(T event) {
        if (proxies != null && proxies.size() > 0) {
            // Iterates over a copy, so a listener may add or remove listeners from inside onEvent
            // without a ConcurrentModificationException.
            for (WeakListenerProxy<T> listenerProxy : new ArrayList<>(proxies)) {
                listenerProxy.dispatchEvent(event);
            }
        }
    }

}
