package com.lanrera.zxbook.ad.rewardvideo;

import java.io.Serializable;

/**
 * What a reward video brought: the source it was started for (the award kind its listeners
 * tell apart), whether the award was given, and the free reading time it gave.
 */
public class RewardVideoAwardInfo implements Serializable {
    public String source;
    public boolean awarded;
    public int freeReadTime;
}
