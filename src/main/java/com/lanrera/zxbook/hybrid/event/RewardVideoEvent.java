/*
 * Tells the web page when a reward video ends. The event registers with AdManager when it is
 * constructed and unregisters in onDestroy, and it sends each outcome as JSON.
 */
package com.lanrera.zxbook.hybrid.event;

import com.google.gson.JsonObject;
import com.lanrera.android.hybrid.event.EventBase;
import com.lanrera.zxbook.ad.AdManager;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoAwardInfo;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoFinishedListener;

public class RewardVideoEvent extends EventBase implements RewardVideoFinishedListener {

    public RewardVideoEvent() {
        AdManager.getInstance().addRewardListener(this);
    }

    @Override
    public void onDestroy() {
        AdManager.getInstance().removeRewardListener(this);
        super.onDestroy();
    }

    @Override
    public String getHandlerKey() {
        return "com.lanrera.zxbook.common.hybrid.event.RewardVideoEvent";
    }

    @Override
    public void onRewardVideoFinished(RewardVideoAwardInfo info, boolean isCompleted, boolean isError) {
        JsonObject json = new JsonObject();
        json.addProperty("completed", isCompleted);
        json.addProperty("error", isError);
        onEvent(json);
    }
}
