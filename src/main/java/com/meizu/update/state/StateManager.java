/*
 * Holds the current update state and download percentage in static fields and pushes changes to
 * the listeners registered with StateCallbackKeeper. The report methods ignore a value equal to
 * the stored one and call each live listener on a snapshot of the list. Only then do they store
 * the new value, so during a callback the getters still return the previous value.
 */
package com.meizu.update.state;

import com.meizu.update.component.StateListener;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class StateManager {

    private static int downloadProgress = 0;
    private static int currentState = UpdateState.NONE;

    public static synchronized void setCurrentState(int state) {
        if (state != currentState) {
            currentState = state;
        }
    }

    public static synchronized int getCurrentState() {
        return currentState;
    }

    /**
     * Stores the value clamped to 0..100, so -5 becomes 0 and 150 becomes 100.
     */
    public static synchronized void setDownloadProgress(int progress) {

        if (progress < 0) {
            downloadProgress = 0;
        } else if (progress > 100) {
            downloadProgress = 100;
        } else if (progress != downloadProgress) {
            downloadProgress = progress;
        }
    }

    public static synchronized int getDownloadProgress() {
        return downloadProgress;
    }

    public static void reportState(int state) {

        // 状态没有改变就不处理
        if (state == getCurrentState()) {
            return;
        }

        LinkedList<WeakReference<StateListener>> listeners = StateCallbackKeeper.getStateListeners();

        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                StateListener listener = listeners.get(i).get();
                if (listener != null) {
                    listener.onStateChanged(state, false);
                }
            }
        }

        setCurrentState(state);
    }

    public static void reportDownloadProgress(int progress) {

        // 状态没有改变就不处理
        if (progress == getDownloadProgress()) {
            return;
        }

        LinkedList<WeakReference<StateListener>> listeners = StateCallbackKeeper.getStateListeners();

        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                StateListener listener = listeners.get(i).get();
                if (listener != null) {
                    listener.onPorgressChanged(progress);
                }
            }
        }

        // Listeners were given the progress unclamped; only the stored copy is limited, so
        // reporting 150 notifies with 150 but stores 100.
        setDownloadProgress(progress);
    }

}
