package com.lanrera.zxbook.ad.rewardvideo;

import java.io.Serializable;

/**
 * What a reward video brought: the page it was started from, whether the award was given, the
 * free reading time it gave, and the award kind and result reported to listeners.
 */
public class RewardVideoAwardInfo implements Serializable {
    public String source;
    public boolean awarded;
    public int freeReadTime;
    public boolean success;
    public String awardType;
}
