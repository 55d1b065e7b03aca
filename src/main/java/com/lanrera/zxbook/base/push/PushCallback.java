/*
 * Receiver of push messages that PushManager2 has already parsed, with one method per message
 * type. Chapter updates arrive as a list, URI and web-log messages as PushMessage.UriMessage, and
 * feedback, withdraw and memory-dump messages as their own beans.
 */
package com.lanrera.zxbook.base.push;

import com.lanrera.zxbook.base.push.notification.PushChapterUpdateBean;
import com.lanrera.zxbook.user.feedback.FeedbackDetail;
import com.lanrera.zxbook.user.feedback.FeedbackListBean;
import com.lanrera.zxbook.user.feedback.FeedbackWithdrawBean;
import com.lanrera.zxbook.user.feedback.MemoryDumpBean;

import java.util.List;

/**
 * Gets the push messages PushManager2 parsed, one method per message type.
 */
public interface PushCallback {
    void onChapterUpdates(List<PushChapterUpdateBean> list);

    void onUriMessage(PushMessage.UriMessage message);

    void onWebLogMessage(PushMessage.UriMessage message);

    void onFeedbackMsg(FeedbackDetail.Msg msg);

    void onFeedbackList(FeedbackListBean message);

    void onFeedbackWithdraw(FeedbackWithdrawBean message);

    void onMemoryDump(MemoryDumpBean bean);
}
