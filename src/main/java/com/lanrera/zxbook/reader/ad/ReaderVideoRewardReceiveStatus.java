package com.lanrera.zxbook.reader.ad;

import com.lanrera.network.ServiceBean;

/** How many reward videos the user took today; time is when it was fetched (local). */
@ServiceBean
public class ReaderVideoRewardReceiveStatus {
    public int takeCount;
    public transient long time;

    @Override
    public String toString() {
        return "takeCount=" + takeCount + ", time=" + time;
    }
}
