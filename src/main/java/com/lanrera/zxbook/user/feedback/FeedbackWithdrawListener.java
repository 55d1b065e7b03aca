/*
 * Single-method callback that receives a withdrawn message's FeedbackWithdrawBean.
 */
package com.lanrera.zxbook.user.feedback;

public interface FeedbackWithdrawListener {
    void onFeedbackWithdraw(FeedbackWithdrawBean bean);
}
