package com.lanrera.zxbook.user.feedback;

/**
 * Told of a new reply in any feedback thread.
 */
public interface FeedbackEventListener {
    void onFeedbackChanged(FeedbackMessage message);
}
