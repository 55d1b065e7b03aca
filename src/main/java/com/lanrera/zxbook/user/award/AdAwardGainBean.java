package com.lanrera.zxbook.user.award;

import com.lanrera.network.ServiceBean;

/**
 * Free reading time gained by watching a reward video, and how many more times it can be gained.
 */
@ServiceBean
public class AdAwardGainBean {
    public int seconds;
    public int canReceiveTimes;
}
