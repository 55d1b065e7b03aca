/*
 * Keeps a process-wide registry of StateListener objects held through weak references, so
 * registering does not keep a listener alive. Add, remove and the snapshot getter share the class
 * lock; add and remove find listeners by an identity search. The list is created lazily on the
 * first add, so removing or reading before any add finds nothing.
 */
package com.meizu.update.state;

import com.meizu.update.component.StateListener;
import com.meizu.update.util.Loger;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class StateCallbackKeeper {

    /**
     * Entries whose referent has been collected are never pruned, so readers skip those whose
     * get() returns null.
     */
    private static LinkedList<WeakReference<StateListener>> listeners;

    public static final synchronized void addStateListener(StateListener listener) {
        ensureListInitialized();
        if (indexOfListener(listener) == -1) {
            listeners.add(new WeakReference<StateListener>(listener));
            Loger.d("add StateListener : " + listener);
        } else {
            Loger.d("duplicate StateListener : " + listener);
        }
    }

    public static final synchronized void removeStateListener(StateListener listener) {
        int i = indexOfListener(listener);
        if (i != -1) {
            listeners.remove(i);
            Loger.d("rm StateListener" + listener);
        }
        else {
            Loger.d("cant find StateListener :" + listener);
        }
    }

    private static void ensureListInitialized() {
        if (listeners == null) {
            Loger.d("init StateListener list");
            listeners = new LinkedList<WeakReference<StateListener>>();
        }
    }

    /**
     * Searches from the last entry backwards and compares by identity, not equals(). Returns the
     * position, or -1 when the list is absent or empty.
     */
    private static int indexOfListener(StateListener listener) {
        if (listeners != null && listeners.size() > 0) {
            for (int i = listeners.size() - 1; i >= 0; i--) {
                if (listeners.get(i).get() == listener) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Null until the first addStateListener call. A copy taken under the lock, so a caller can
     * walk it while listeners are added or removed on other threads.
     */
    public static synchronized LinkedList<WeakReference<StateListener>> getStateListeners() {
        return listeners == null ? null : new LinkedList<WeakReference<StateListener>>(listeners);
    }
}
