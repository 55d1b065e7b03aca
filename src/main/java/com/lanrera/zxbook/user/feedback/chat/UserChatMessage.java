package com.lanrera.zxbook.user.feedback.chat;

import com.lanrera.zxbook.base.arch.ListItem;

import java.util.List;

/**
 * A message the user sent: the user's avatar, the text and the image urls (may be null).
 */
public class UserChatMessage implements ListItem {
    public final String userIconUrl;
    public final String content;
    public final List<String> images;

    public UserChatMessage(String userIconUrl, String content, List<String> images) {
        this.userIconUrl = userIconUrl;
        this.content = content;
        this.images = images;
    }
}
