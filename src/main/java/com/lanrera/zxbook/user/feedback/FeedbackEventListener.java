package com.lanrera.zxbook.user.feedback;

/**
 * Told of a new reply in any feedback thread (the chat screen, registered as one too, takes the
 * reply as a FeedbackMessageListener).
 */
public interface FeedbackEventListener {
    default void onFeedbackChanged(FeedbackMessage message) {
    }
}
