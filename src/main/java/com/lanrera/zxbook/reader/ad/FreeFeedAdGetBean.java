package com.lanrera.zxbook.reader.ad;

import com.lanrera.network.ServiceBean;

/** Until when the reader shows no feed ads (millis) and how many free pages remain. */
@ServiceBean
public class FreeFeedAdGetBean {
    public long endTime;
    public int remaining;

    public long getEndTime() {
        return endTime;
    }
}
