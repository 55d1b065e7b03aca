package com.lanrera.zxbook.ad.rewardvideo;

import java.io.Serializable;

/**
 * What a reward video brought: the source it was started for (the award kind its listeners
 * tell apart), whether the award was given, the free reading time it gave, and the result
 * reported to listeners.
 */
public class RewardVideoAwardInfo implements Serializable {
    public String source;
    public boolean awarded;
    public int freeReadTime;
    public boolean success;
}
