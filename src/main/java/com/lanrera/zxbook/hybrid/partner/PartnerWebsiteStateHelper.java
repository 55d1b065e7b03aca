/*
 * Process-wide registry that tells listeners when a partner page finishes. Listeners are held
 * strongly in a HashSet, so one added twice is notified once, and it stays until removeListener is
 * called. notifyWebsiteFinished calls each listener in the set's unspecified order.
 */
package com.lanrera.zxbook.hybrid.partner;

import com.lanrera.android.logger.Logger;

import java.util.HashSet;
import java.util.Set;

public class PartnerWebsiteStateHelper {
    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static PartnerWebsiteStateHelper INSTANCE = new PartnerWebsiteStateHelper();

    private final Set<WebsiteFinishListener> listeners = new HashSet<>();

    private PartnerWebsiteStateHelper() {

    }

    public static PartnerWebsiteStateHelper getInstance() {
        return INSTANCE;
    }

    public void addListener(WebsiteFinishListener listener) {
        listeners.add(listener);
    }

    public void removeListener(WebsiteFinishListener listener) {
        listeners.remove(listener);
    }


    public void notifyWebsiteFinished(String url, boolean success) {
        Logger.d("PartnerWebsiteStateHelper", "notifyWebsiteFinished() called with: url = [" + url + "], success = [" + success + "]");
        // Listeners must not add or remove listeners from within onWebsiteFinish, because the
        // HashSet iterator throws ConcurrentModificationException if the set changes during this
        // loop.
        for (WebsiteFinishListener listener : listeners) {
            listener.onWebsiteFinish(url, success);
        }
    }

    public interface WebsiteFinishListener {
        void onWebsiteFinish(String url, boolean success);
    }
}
