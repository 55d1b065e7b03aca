/*
 * Gives the web page the ad rule configs for the reward-video and credit-earn positions, the last
 * reward time, and whether welfare coins are supported. Each method answers once through the page
 * callback, so the page gets a value even when nothing is configured.
 */
package com.lanrera.zxbook.hybrid.handler;

import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.config.AdRuleConfigManager;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.hybrid.handler.base.BaseUrlHandler;
import com.lanrera.android.hybrid.method.CallBack;
import com.lanrera.android.hybrid.method.HandlerMethod;
import com.lanrera.android.hybrid.method.HandlerMethodInfo;
import com.lanrera.android.logger.Logger;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoTimeManager;
import com.lanrera.zxbook.base.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class RewardVideoConfigHandler extends BaseUrlHandler {



    @HandlerMethod
    public void getRewardVideoConfigs(@CallBack HandlerMethodInfo.InvokeWebCallback callback) {
        // Configs are added in a fixed order, reward video first and then credit earn. A position
        // with no config is skipped, so the list holds zero, one or two entries and the page
        // cannot tell which is which by index alone.
        List<AdRuleConfig> result = new ArrayList<>();
        AdRuleConfig rewardVideoConfig = AdRuleConfigManager.getInstance().getAdConfig(PositionCode.reward_video);
        if (rewardVideoConfig != null) {
            result.add(rewardVideoConfig);
        }
        AdRuleConfig dailyTaskVideoConfig = AdRuleConfigManager.getInstance().getAdConfig(PositionCode.credit_earn);
        if (dailyTaskVideoConfig != null) {
            result.add(dailyTaskVideoConfig);
        }
        Logger.d("RewardVideoConfigHandler", "RewardVideoConfigHandler --- getRewardVideoConfigs()");
        callback.onResult(result);
    }

    @HandlerMethod
    public void getLastRewardVideoTime(@CallBack HandlerMethodInfo.InvokeWebCallback callback) {
        callback.onResult(RewardVideoTimeManager.getInstance().getRewardTime());
    }

    @HandlerMethod
    public void isSupportWelfareCoin(@CallBack HandlerMethodInfo.InvokeWebCallback callback) {
        callback.onResult(AppConfig.isSupportWelfareCoin());
    }

    @Override
    public String getHandlerKey() {
        // The key is a fixed string. It names a different package from the one this class sits in,
        // and it is not derived from the class.
        return "com.lanrera.zxbook.common.hybrid.handler.RewardVideoConfigHandler";
    }

}
