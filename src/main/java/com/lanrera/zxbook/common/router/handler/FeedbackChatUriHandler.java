/*
 * Handles the /feedback_chat link by opening the feedback chat fragment for the conversation named
 * in feedbackId.
 */
package com.lanrera.zxbook.common.router.handler;

import android.content.Context;
import android.net.Uri;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.common.router.RouteHandler;
import com.lanrera.zxbook.user.feedback.chat.FeedbackChatFragment;

public class FeedbackChatUriHandler implements RouteHandler {
    @Override
    public void handle(Context context, Uri uri) {
        String idString = uri.getQueryParameter("feedbackId");
        long feedbackId;
        try {
            // Long.valueOf throws for a null or non-numeric feedbackId. Either case is logged at
            // debug level, and the chat opens with id 0.
            feedbackId = Long.valueOf(idString);
        } catch (Exception e) {
            Logger.d("FeedbackChatUriHandler", e);
            feedbackId = 0;
        }
        // The third argument is always false on this route.
        FeedbackChatFragment.start(context, feedbackId, false);
    }

    @Override
    public String getPath() {
        return "/feedback_chat";
    }
}
