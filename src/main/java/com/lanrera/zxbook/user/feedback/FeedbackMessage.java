/*
 * Room row for one feedback message in table feedback_message, with its image list stored through
 * ImageListConverter. fromMessage builds a row from a server FeedbackDetail.Msg. It forms a
 * composite key from the feedback and message ids, splits the comma-separated image string into a
 * list, and maps the server type to a local numbering that depends on whether the current user
 * sent the message.
 */
package com.lanrera.zxbook.user.feedback;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverters;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 反馈-消息体
 */
@Entity(tableName = "feedback_message")
@TypeConverters(ImageListConverter.class)
public class FeedbackMessage {
    /**
     * Example: feedbackId 12 and message id 345 give "12-345", so saving the same server message
     * again replaces its row under the DAO's REPLACE inserts.
     */
    @PrimaryKey
    @ColumnInfo(name = "_id")
    @NonNull
    public String id;                         // feedbackId-msgId
    public long feedbackId;                   // 反馈ID
    public int type;                          // 消息类型(1: 自己发送; 对方消息: 2 文字, 3 日志, 4 图片)
    public String message;                    // 消息内容
    public List<String> imageList;         // 图片列表
    public long time;                         // 消息时间
    public boolean read;                      // 消息是否已读
    public int status;                  // 消息状态

    public static FeedbackMessage fromMessage(long userId, FeedbackDetail.Msg msg, boolean msgIsRead) {
        FeedbackMessage feedbackMessage = new FeedbackMessage();
        feedbackMessage.id = msg.feedbackId + "-" + msg.id;
        feedbackMessage.feedbackId = msg.feedbackId;
        feedbackMessage.message = msg.content;
        feedbackMessage.time = msg.createTime;
        feedbackMessage.status = msg.status;
        // The list is never null: null or empty imgs leave it empty, and "a.jpg,b.jpg" yields two
        // entries.
        feedbackMessage.imageList = new ArrayList<>();
        if (msg.imgs != null && msg.imgs.length() > 0) {
            String[] imgs = msg.imgs.split(",");
            feedbackMessage.imageList.addAll(Arrays.asList(imgs));
        }
        // The user's own messages become 1 whatever their server type. Others map content 0, log 2
        // and image 1 to 2, 3 and 4, and an unmatched server type leaves the default 0.
        if (userId == msg.userId) {
            feedbackMessage.type = 1;
        } else {
            switch (msg.type) {
                case FeedbackService.MESSAGE_TYPE_CONTENT:
                    feedbackMessage.type = 2;
                    break;
                case FeedbackService.MESSAGE_TYPE_LOG:
                    feedbackMessage.type = 3;
                    break;
                case FeedbackService.MESSAGE_TYPE_IMAGE:
                    feedbackMessage.type = 4;
                    break;
            }
        }
        feedbackMessage.read = msgIsRead;
        return feedbackMessage;
    }

    @Override
    public String toString() {
        return "FeedbackMessage{" +
                "id='" + id + '\'' +
                ", feedbackId=" + feedbackId +
                ", type=" + type +
                ", message='" + message + '\'' +
                ", imageList=" + imageList +
                ", time=" + time +
                ", read=" + read +
                ", status=" + status +
                '}';
    }
}
