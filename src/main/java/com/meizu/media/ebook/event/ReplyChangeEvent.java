/*
 * Carries a reply, its parent id and an int marking whether the reply was added or deleted; the
 * constructor sets all three, so the zero defaults never survive.
 */
package com.meizu.media.ebook.event;

import com.meizu.media.ebook.data.Reply;

public class ReplyChangeEvent {
    private Reply reply;
    private long parentId = 0;
    //add or delete reply
    private int isAdd = 0;
    public ReplyChangeEvent(Reply reply, long parentId,int isAdd) {
        this.reply = reply;
        this.parentId = parentId;
        this.isAdd = isAdd;
    }

    public Reply getReply() {
        return reply;
    }

    public long getParentId() {
        return parentId;
    }

    public int getIsAdd(){
        return isAdd;
    }
}
