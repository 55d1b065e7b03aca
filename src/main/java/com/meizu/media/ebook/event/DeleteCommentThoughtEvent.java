package com.meizu.media.ebook.event;

/**
 * Posted after the server deleted a comment, thought (type 3) or reply (type 4). For a reply,
 * routerId is the thought or comment it belongs to.
 */
public class DeleteCommentThoughtEvent {
    private final int type;
    private final long id;
    private final long routerId;

    public DeleteCommentThoughtEvent(int type, long id, long routerId) {
        this.type = type;
        this.id = id;
        this.routerId = routerId;
    }

    public int getType() {
        return type;
    }

    public long getId() {
        return id;
    }

    public long getRouterId() {
        return routerId;
    }
}
