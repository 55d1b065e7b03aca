package com.lanrera.zxbook.user.feedback;

/**
 * Told of the messages of the open feedback thread.
 */
public interface FeedbackMessageListener {
    void onNewMessage(FeedbackMessage message);

    void onFeedbackStatusChanged(long feedbackId, boolean closed);
}
