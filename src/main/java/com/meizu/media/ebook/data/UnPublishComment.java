/*
 * Keeps a comment, thought or reply that a user has written but not yet published, stored as a row
 * through UnPublishComment_Table. The static finders build DBFlow Select queries that filter on
 * uid, type, comment_id and sometimes refId, and run them at once on the calling thread; one
 * variant wraps the query in an RxJava Single through RXSQLite. loadTotalCount and
 * loadOldestRecord look at the whole table regardless of user. The table keeps at most one row per
 * uid, type, comment id and refId, so a finder that matches all four returns either that row or
 * null.
 */
package com.meizu.media.ebook.data;

import com.raizlabs.android.dbflow.rx2.language.RXSQLite;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.Select;
import com.raizlabs.android.dbflow.structure.BaseModel;

import io.reactivex.Single;

import java.util.List;

public class UnPublishComment extends BaseModel {
    /**
     * Values written to the type column; the reply finders pair the two reply types with a refId
     * filter.
     */
    public static final int TYPE_BOOK_COMMENT = 0;
    public static final int TYPE_BOOK_THOUGHT = 1;
    public static final int TYPE_BOOK_COMMNET_REPLY = 3;
    public static final int TYPE_BOOK_THOUGHT_REPLY = 4;
    public static final int MAX_COUNT = 100;

    /**
     * Maps to the _id column and is set by the adapter after insert.
     */
    public long id;
    public String uid;
    public int type;
    /**
     * Stored in the comment_id column, the only column whose name differs from its field.
     */
    public long commentId;
    public String content;
    /**
     * Part of the unique key; only the reply finders and the four-argument loadComment filter on
     * it.
     */
    public long refId;
    /**
     * loadOldestRecord sorts on this value, smallest first.
     */
    public long time;

    /**
     * querySingle returns the first matching row or null. Since all four unique-key columns are
     * fixed here, at most one row can match.
     */
    public static UnPublishComment loadUnPublicCommentReplyComment(String uid,long commentId,long refId) {
        UnPublishComment unPublishComment = new Select().from(UnPublishComment.class)
                .where(UnPublishComment_Table.uid.eq(uid))
                .and(UnPublishComment_Table.type.eq(TYPE_BOOK_COMMNET_REPLY))
                .and(UnPublishComment_Table.comment_id.eq(commentId))
                .and(UnPublishComment_Table.refId.eq(refId)).querySingle();

        return unPublishComment;
    }

    /**
     * Applies the same filter as loadUnPublicCommentReplyComment, but runs the query through an
     * RxJava Single rather than on the calling thread.
     */
    public static Single<UnPublishComment> loadUnPublicCommentReplyCommentRx(String uid,long commentId,long refId) {
        return RXSQLite.rx(SQLite.select().from(UnPublishComment.class)
                .where(UnPublishComment_Table.uid.eq(uid))
                .and(UnPublishComment_Table.type.eq(TYPE_BOOK_COMMNET_REPLY))
                .and(UnPublishComment_Table.comment_id.eq(commentId))
                .and(UnPublishComment_Table.refId.eq(refId))).querySingle();
    }

    public static UnPublishComment loadUnPublicThoughtReplyComment(String uid,long commentId,long refId) {
        UnPublishComment unPublishComment = new Select().from(UnPublishComment.class)
                .where(UnPublishComment_Table.uid.eq(uid))
                .and(UnPublishComment_Table.type.eq(TYPE_BOOK_THOUGHT_REPLY))
                .and(UnPublishComment_Table.comment_id.eq(commentId))
                .and(UnPublishComment_Table.refId.eq(refId)).querySingle();
        return unPublishComment;
    }

    /**
     * refId is not filtered, so if several book-comment rows differ only in refId, querySingle
     * returns just one of them.
     */
    public static UnPublishComment loadUnPublicBookCommentComment(String uid,long commentId) {
        UnPublishComment unPublishComment = new Select().from(UnPublishComment.class)
                .where(UnPublishComment_Table.uid.eq(uid))
                .and(UnPublishComment_Table.type.eq(TYPE_BOOK_COMMENT))
                .and(UnPublishComment_Table.comment_id.eq(commentId)).querySingle();
        return unPublishComment;
    }

    public static UnPublishComment loadUnPublicBookThoughtComment(String uid,long commentId) {
        UnPublishComment unPublishComment = new Select().from(UnPublishComment.class)
                .where(UnPublishComment_Table.uid.eq(uid))
                .and(UnPublishComment_Table.type.eq(TYPE_BOOK_THOUGHT))
                .and(UnPublishComment_Table.comment_id.eq(commentId)).querySingle();
        return unPublishComment;
    }

    /**
     * Counts rows for every user, not only the current one.
     */
    public static long loadTotalCount() {
        return new Select().from(UnPublishComment.class).count();
    }

    public static UnPublishComment loadOldestRecord() {
        // orderBy(time, true) sorts ascending, so the oldest entry comes first. Every row is
        // loaded to pick it, and an empty table yields null.
        List<UnPublishComment> list =  new Select().from(UnPublishComment.class).orderBy(UnPublishComment_Table.time,true).queryList();
        return !list.isEmpty() ? list.get(0) : null;
    }

    /**
     * No type filter is applied, so this returns every draft of the user under that comment id,
     * across all types and refIds.
     */
    public static List<UnPublishComment> loadComment(String uid,long commentId) {
        return new Select().from(UnPublishComment.class)
                .where(UnPublishComment_Table.uid.eq(uid))
                .and(UnPublishComment_Table.comment_id.eq(commentId)).queryList();
    }

    public static UnPublishComment loadComment(String uid,int type,long commentId,long refId) {
        return new Select().from(UnPublishComment.class)
                .where(UnPublishComment_Table.uid.eq(uid))
                .and(UnPublishComment_Table.comment_id.eq(commentId))
                .and(UnPublishComment_Table.type.eq(type))
                .and(UnPublishComment_Table.refId.eq(refId)).querySingle();
    }

    /**
     * Leaves refId out of the filter, so with several refIds under one key only one row comes
     * back.
     */
    public static UnPublishComment loadComment(String uid,int type,long commentId) {
        return new Select().from(UnPublishComment.class)
                .where(UnPublishComment_Table.uid.eq(uid))
                .and(UnPublishComment_Table.comment_id.eq(commentId))
                .and(UnPublishComment_Table.type.eq(type)).querySingle();
    }
}
