package com.lanrera.zxbook.book.homepage;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the scroll progress of the shown home page (0 at the top, 1 once scrolled past the
 * header) to the listeners that blend the header with it.
 */
public class ScrollAlphaManager {
    private static final ScrollAlphaManager INSTANCE = new ScrollAlphaManager();
    private final List<OnScrollAlphaListener> listeners = new ArrayList<>();

    public interface OnScrollAlphaListener {
        void onScrollAlpha(float progress);
    }

    public static ScrollAlphaManager getInstance() {
        return INSTANCE;
    }

    public void addListener(OnScrollAlphaListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(OnScrollAlphaListener listener) {
        listeners.remove(listener);
    }

    public void notifyScrollAlpha(float progress) {
        for (OnScrollAlphaListener listener : new ArrayList<>(listeners)) {
            listener.onScrollAlpha(progress);
        }
    }
}
