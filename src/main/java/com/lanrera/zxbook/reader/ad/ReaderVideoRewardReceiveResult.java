package com.lanrera.zxbook.reader.ad;

import com.lanrera.network.ServiceBean;

/** The answer to receiving a reward: success, message and the user's new coin total. */
@ServiceBean
public class ReaderVideoRewardReceiveResult {
    public boolean result;
    public String message;
    public int totalAmount;
    public transient long uid;
}
