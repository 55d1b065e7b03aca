package com.lanrera.zxbook.user.feedback;

import com.lanrera.zxbook.base.arch.ListItem;

/**
 * A reason a reader can tick when reporting a chapter: its FeedbackType code, label and tick.
 */
public class FeedbackOptionItem implements ListItem {
    public final int id;
    public final String text;
    public boolean checked;

    public FeedbackOptionItem(int id, String text) {
        this.id = id;
        this.text = text;
    }
}
