/*
 * Single-method callback that receives a feedback unread count as a long.
 */
package com.lanrera.zxbook.user.feedback;

public interface FeedbackCountListener {
    void onUnreadCountChanged(long count);
}
