/*
 * Saves and deletes unpublished comment drafts on background threads. SaveDraftTask writes one
 * UnPublishComment record, and first removes the oldest record when 100 or more are already
 * stored. DeleteDraftTask removes the drafts that match a user and a reference. Both tasks copy
 * their constructor arguments into fields and do all storage work in doInBackground, where -1
 * marks a type, refId or commentId as not given.
 */
package com.meizu.media.ebook.common;

import android.os.AsyncTask;
import com.meizu.media.ebook.data.UnPublishComment;

import java.util.List;

/**
 * 帮助保存草稿和删除草稿类
 */
public class DraftHelper {

    /**
     * 保存草稿类
     */
    public static class SaveDraftTask extends AsyncTask<Void, Void, Void> {
        int type;
        String uid;
        long refId;
        long commentId;
        String content;

        public SaveDraftTask(int type, String uid, long commentId, long refId, String content) {
            this.type = type;
            this.uid = uid;
            this.commentId = commentId;
            this.refId = refId;
            this.content = content;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The cap removes only one record per save. A store holding exactly 100 drafts
            // therefore stays at 100, while one already above 100 stays above it.
            if (UnPublishComment.loadTotalCount() >= 100) {
                UnPublishComment record = UnPublishComment.loadOldestRecord();
                if (record != null) {
                    record.delete();
                }
            }
            UnPublishComment comment = new UnPublishComment();
            comment.time = System.currentTimeMillis();
            comment.type = type;
            // A refId of -1 means the draft has no reference, so the field keeps whatever value
            // UnPublishComment gives it.
            if (refId != -1) {
                comment.refId = refId;
            }
            comment.commentId = commentId;
            comment.content = content;
            comment.uid = uid;
            comment.save();
            return null;
        }
    }

    /**
     * 删除草稿类
     */
    public static class DeleteDraftTask extends AsyncTask<Void, Void, Void> {
        String uid;
        int type;
        long commentId;
        long refId;

        /**
         * Setting type and commentId to -1 makes doInBackground take the bulk path, which deletes
         * every draft of uid under refId.
         */
        public DeleteDraftTask(String uid, long refId) {
            this.uid = uid;
            this.refId = refId;
            this.type = -1;
            this.commentId = -1;
        }

        public DeleteDraftTask(int type, String uid, long refId, long commentId) {
            this.type = type;
            this.uid = uid;
            this.refId = refId;
            this.commentId = commentId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // A type of -1 deletes all matching drafts. Any other type deletes at most one draft,
            // found by type and refId, plus commentId when that is not -1.
            if (type == -1) {
                //按refId删除
                List<UnPublishComment> commentList = UnPublishComment.loadComment(uid, refId);
                for (UnPublishComment comment : commentList) {
                    comment.delete();
                }
            } else {
                UnPublishComment oldComment;
                //按type、refId（及commentId）删除
                if (commentId == -1) {
                    oldComment = UnPublishComment.loadComment(uid, type, refId);
                } else {
                    oldComment = UnPublishComment.loadComment(uid, type, refId, commentId);
                }
                // The lookup can find no matching draft, and in that case nothing is deleted.
                if (oldComment != null) {
                    oldComment.delete();
                }
            }
            return null;
        }
    }
}
