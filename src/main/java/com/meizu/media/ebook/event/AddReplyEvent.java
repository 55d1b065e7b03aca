/*
 * Pairs a reply with the id of its parent; both are set once in the constructor and only read
 * through getters.
 */
package com.meizu.media.ebook.event;

import com.meizu.media.ebook.data.Reply;

public class AddReplyEvent {
    private Reply reply;
    private long parentId = 0;
    public AddReplyEvent(Reply reply, long parentId) {
        this.reply = reply;
        this.parentId = parentId;
    }

    public Reply getReply() {
        return reply;
    }

    public long getParentId() {
        return parentId;
    }
}
