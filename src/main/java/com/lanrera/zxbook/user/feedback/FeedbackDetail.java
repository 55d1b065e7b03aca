package com.lanrera.zxbook.user.feedback;

import com.lanrera.network.ServiceBean;

import java.util.List;

/**
 * The messages of one feedback thread.
 */
@ServiceBean
public class FeedbackDetail {
    public long feedbackId;
    public List<Msg> msgs;

    /**
     * One message: type 0 text, 1 image, 2 log (FeedbackService.MESSAGE_TYPE_*); imgs is "a,b";
     * status 0 shown, otherwise withdrawn.
     */
    @ServiceBean
    public static class Msg {
        public long id;
        public long feedbackId;
        public long userId;
        public int type;
        public String content;
        public String imgs;
        public long createTime;
        public int status;
    }
}
