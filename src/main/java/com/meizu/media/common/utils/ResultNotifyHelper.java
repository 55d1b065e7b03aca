package com.meizu.media.common.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands a screen's results to the receivers that its pages register.
 */
public class ResultNotifyHelper {
    private ResultNotifyHelper() {
    }

    /** Something that takes a screen's results; sub-interfaces name the results. */
    public interface ResultReceiver {
    }

    /** The receivers of one screen, in the order they were added to getReceivers(). */
    public static class ResultBroadCaster {
        private final List<ResultReceiver> receivers = new ArrayList<>();

        public List<ResultReceiver> getReceivers() {
            return receivers;
        }
    }
}
