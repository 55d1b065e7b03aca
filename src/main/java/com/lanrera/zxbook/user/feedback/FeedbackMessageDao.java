/*
 * Room data access for feedback_message rows. It loads one feedback's messages ordered by time,
 * inserts with replace on key conflict, updates whole rows or only their status, and counts or
 * lists rows whose status is 0.
 */
package com.lanrera.zxbook.user.feedback;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface FeedbackMessageDao {

    @Query("SELECT * FROM feedback_message WHERE feedbackId = :feedbackId ORDER BY time ASC")
    List<FeedbackMessage> loadByFeedbackId(long feedbackId);

    @Query("SELECT * FROM feedback_message")
    List<FeedbackMessage> loadAll();

    /**
     * REPLACE means a row whose _id already exists is overwritten, so saving a server message
     * again keeps a single copy.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMessage(FeedbackMessage feedbackMessage);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertMessages(List<FeedbackMessage> FeedbackMessages);

    @Update
    void updateMessage(FeedbackMessage feedbackMessage);

    @Update
    void updateMessages(List<FeedbackMessage> feedbackMessages);

    /**
     * Counts rows that are both unread and have status 0; a row with any other status is not
     * counted even when unread.
     */
    @Query("SELECT COUNT(feedbackId) FROM feedback_message WHERE read = 0 AND status = 0")
    int countUnread();

    /**
     * Returns the number of rows changed, which is 0 when no row has this _id.
     */
    @Query("UPDATE feedback_message SET status= :status WHERE _id = :id")
    int updateStatus(String id, int status);

    @Query("SELECT * FROM feedback_message WHERE feedbackId = :feedbackId AND status = 0 ORDER BY time ASC")
    List<FeedbackMessage> loadUnsent(long feedbackId);
}
