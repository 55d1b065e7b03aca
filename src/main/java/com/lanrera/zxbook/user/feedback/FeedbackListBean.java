package com.lanrera.zxbook.user.feedback;

import com.lanrera.network.ServiceBean;

/**
 * One feedback of the user, as listed by the server (also pushed when it changes).
 */
@ServiceBean
public class FeedbackListBean {
    public long id;
    public String title;
    public String content;
    public String uri;
    public long createTime;
    public int status;
}
