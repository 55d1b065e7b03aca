/*
 * Holds one campaign push message, decoded by Gson from the JSON after the message header. Fields
 * keep their defaults, null strings and a zero ID, when the JSON leaves them out. The campaign ID
 * serves as both the notification ID and the pending-intent request code.
 */
package com.meizu.compaign.push;

/**
 * desc: 咪推消息封装类.
 */
public class PushBean {

    private String title = null; // 通知栏标题
    private String subTitle = null; // 通知二级标题
    private String intentUri = null; // 用于生成点击通知后拉起的Intent
    private long compaignId = 0; // 泡点ID, 也用作通知ID

    public String getIntentUri() {
        return intentUri;
    }

    public void setIntentUri(String intentUri) {
        this.intentUri = intentUri;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getCompaignId() {
        return compaignId;
    }

    public void setCompaignId(long compaignId) {
        this.compaignId = compaignId;
    }
}
