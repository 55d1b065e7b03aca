package com.lanrera.zxbook.user.feedback.chat;

import com.lanrera.zxbook.base.arch.ListItem;

/**
 * The time stamp row shown above a chat message (time in ms).
 */
public class ChatItem implements ListItem {
    public long time;
}
