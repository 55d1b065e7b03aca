/*
 * A plain chat list entry holding text, an int type, a list of image strings and an id, all public
 * and mutable, and set once by the constructor without checks.
 */
package com.lanrera.zxbook.user.feedback.chat;

import com.lanrera.zxbook.base.arch.ListItem;

import java.util.List;

/**
 * 聊天信息
 **/

public class ChatMessage implements ListItem {
    public String content;
    public int type;
    public List<String> images;
    public String id;

    public ChatMessage(String content, int type, List<String> images, String id) {
        this.content = content;
        this.type = type;
        this.images = images;
        this.id = id;
    }
}
