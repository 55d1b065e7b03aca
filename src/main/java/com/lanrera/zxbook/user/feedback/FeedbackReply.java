package com.lanrera.zxbook.user.feedback;

import com.lanrera.zxbook.base.arch.ListItem;

/**
 * One of the user's feedback threads in the list: its id, text, time, whether it was read and whether it is closed.
 */
public class FeedbackReply implements ListItem {
    public long id;
    public String content;
    public long time;
    public boolean read;
    public boolean closed;
}
