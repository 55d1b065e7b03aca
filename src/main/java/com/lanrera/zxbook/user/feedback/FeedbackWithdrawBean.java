package com.lanrera.zxbook.user.feedback;

import com.lanrera.network.ServiceBean;

/**
 * A message the other side withdrew.
 */
@ServiceBean
public class FeedbackWithdrawBean {
    public long feedbackId;
    public long messageId;

    /** The id of the stored message: feedbackId-messageId, as FeedbackMessage.fromMessage builds it. */
    public String buildId() {
        return feedbackId + "-" + messageId;
    }

    @Override
    public String toString() {
        return "FeedbackWithdrawBean{feedbackId=" + feedbackId + ", messageId=" + messageId + '}';
    }
}
