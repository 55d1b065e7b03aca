package com.lanrera.zxbook.user.feedback.chat;

import com.lanrera.zxbook.base.arch.ListItem;

/**
 * One image of a chat message's image grid.
 */
public class ColumnBookModel implements ListItem {
    public String url;
}
