/*
 * Handles the /ad_task link by decoding the task and both rule sets from JSON query parameters,
 * then opening one of four ad task screens chosen by the numeric type parameter. Only the type 3
 * screen receives the rules_ext config; the other branches get the main rule alone.
 */
package com.lanrera.zxbook.common.router.handler;

import android.content.Context;
import android.net.Uri;

import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.StringUtil;
import com.lanrera.zxbook.ad.rewardvideo.RewardVideoActivity;
import com.lanrera.zxbook.ad.task.AdSplashActivity;
import com.lanrera.zxbook.ad.task.AdTaskActivity;
import com.lanrera.zxbook.ad.task.AdTaskInfo;
import com.lanrera.zxbook.ad.task.ReadTaskFragment;
import com.lanrera.zxbook.common.router.RouteHandler;

public class AdTaskUriHandler implements RouteHandler {

    @Override
    public void handle(Context context, Uri uri) {
        String key = uri.getQueryParameter("key");
        // A missing or non-numeric type falls back to 1, which takes the default branch and opens
        // AdTaskActivity.
        int type = StringUtil.parseInt(uri.getQueryParameter("type"), 1);
        AdTaskInfo task = JsonUtil.fromJson(uri.getQueryParameter("task"), AdTaskInfo.class);
        String rules = uri.getQueryParameter("rules");
        String rulesExt = uri.getQueryParameter("rules_ext");
        AdRuleConfig rule = JsonUtil.fromJson(rules, AdRuleConfig.class);
        AdRuleConfig ruleExt = JsonUtil.fromJson(rulesExt, AdRuleConfig.class);
        Logger.d("AdTaskUriHandler", "AdTaskUriHandler uri : " + uri);
        // Example: type=3 starts ReadTaskFragment, type=4 AdSplashActivity, type=5
        // RewardVideoActivity.startTask, and 1, 2 or any other value AdTaskActivity. The parsed
        // type is passed on unchanged in every branch.
        switch (type) {
            case 3:
                ReadTaskFragment.start(context, key, type, task, rule, ruleExt);
                break;
            case 4:
                AdSplashActivity.start(context, key, type, task, rule);
                break;
            case 5:
                RewardVideoActivity.startTask(context, key, type, task, rule);
                break;
            default:
                AdTaskActivity.start(context, key, type, task, rule);
                break;
        }
    }

    @Override
    public String getPath() {
        return "/ad_task";
    }
}
