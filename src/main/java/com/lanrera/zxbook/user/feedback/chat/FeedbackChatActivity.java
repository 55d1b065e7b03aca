/*
 * Hosts the feedback chat screen that FeedbackChatFragment.start opens, logging any new intent
 * delivered to a running instance and passing it to the inherited handleIntent.
 */
package com.lanrera.zxbook.user.feedback.chat;

import android.content.Intent;

import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.book.TitleActivity;

public class FeedbackChatActivity extends TitleActivity {

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.d(tag, "FeedbackChatActivity --- onNewIntent()" + (intent == null ? "" : intent));
        handleIntent(intent);
    }
}
