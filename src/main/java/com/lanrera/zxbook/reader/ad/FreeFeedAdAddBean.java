package com.lanrera.zxbook.reader.ad;

import com.lanrera.network.ServiceBean;

/** The answer to adding ad-free time: success and the minutes added. */
@ServiceBean
public class FreeFeedAdAddBean {
    public boolean result;
    public int min;
}
