/*
 * Plain data holder for a push notification, with public fields and no behavior. type carries one
 * of the MSG_ codes, books lists books with a chapter id, index, name and URL, and the nested
 * CommentMessage holds a comment's text, count, id and user name.
 */
package com.meizu.media.ebook.data;

import java.util.List;

public class PushMessage {
    /**
     * Codes for the type field; 3, 4 and 6 have no constant here.
     */
    public static final int MSG_OTHER = -1;
    public static final int MSG_BOOK_UPDATED = 1;
    public static final int MSG_HTML5_URL = 2;
    public static final int MSG_CAN_MISS = 5;
    public static final int MSG_COMMENT = 7;
    public static final int MSG_PRAISE = 8;
    public static final int MSG_REPLY = 9;

    public String content;
    public String ext;
    public String task_id;
    public String title;
    public int type;
    public List<PushBook> books;


    // auxiliary data
    public static final String EXT_RED_PAPER = "redPaper";

    public static class PushBook {
        public long id;
        public String name;
        public long chapterId;
        public int chapterIndex;
        public String chapterName;
        public String url;
    }

    /**
     * These values 1 and 2 equal MSG_BOOK_UPDATED and MSG_HTML5_URL, so a bare int cannot tell
     * which set it belongs to.
     */
    public static final int TYPE_BOOK_COMMENT = 1;
    public static final int TYPE_BOOK_THOUGHT = 2;

    public static class CommentMessage {
        public int type;
        public int count;
        public String content;
        public String originalCommentContent;
        public long commentId;
        public String userName;
    }

}
