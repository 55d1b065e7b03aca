/*
 * Describes an ad task and is passed to AdTaskActivity as a Serializable intent extra, so the
 * class and its field types must stay serializable. One constructor fills the book id, ad
 * position, stay times and title. The others fill the countdown duration in seconds, the loading
 * and shown tips and the button text. The remaining display fields are public and assigned
 * directly.
 */
package com.lanrera.zxbook.ad.task;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class AdTaskInfo implements Serializable {
    public long bookId;
    public String adPosition;
    public int totalStayTime;
    public int perStayTime;
    public boolean disableRetry;
    /**
     * Countdown length in seconds, counted from ad exposure.
     */
    public long duration;
    public String loadingTips;
    public String showTips;
    public boolean showImg;
    public String img;
    public String title;
    public String desc;
    public String btnText;
    public String btnColor;

    public AdTaskInfo(long bookId, String adPosition, int totalStayTime, int perStayTime, String title) {
        this.bookId = bookId;
        this.adPosition = adPosition;
        this.totalStayTime = totalStayTime;
        this.perStayTime = perStayTime;
        this.title = title;
    }

    public AdTaskInfo(long duration, String loadingTips, String showTips) {
        this(duration, loadingTips, showTips, null);
    }

    public AdTaskInfo(long duration, String loadingTips, String showTips, String btnText) {
        this.duration = duration;
        this.loadingTips = loadingTips;
        this.showTips = showTips;
        this.btnText = btnText;
    }

    public String getShowTips() {
        return showTips;
    }

    /**
     * Sets showTips, the text shown once the countdown ends.
     */
    public void setShow(String showTips) {
        this.showTips = showTips;
    }

    public String getLoadingTips() {
        return loadingTips;
    }

    public void setLoadingTips(String loadingTips) {
        this.loadingTips = loadingTips;
    }

}
