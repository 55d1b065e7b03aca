package com.lanrera.zxbook.ad.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.stats.EventBean;
import com.lanrera.zxbook.ad.splash.BaseAdSplashActivity;
import com.lanrera.zxbook.hybrid.event.CallbackManager;

/**
 * The splash-ad task of the welfare page (lanrera://.../ad_task?type=4): a full-screen splash ad
 * under the task's rules. Like AdTaskActivity it reports its result for the task's key when it
 * closes: 1 once the ad was exposed, else 2.
 */
public class AdSplashActivity extends BaseAdSplashActivity {
    private String key;
    private int type;
    private int eventAction = 2;

    public static void start(Context context, String key, int type, AdTaskInfo taskInfo, AdRuleConfig ruleConfig) {
        Intent intent = new Intent(context, AdSplashActivity.class);
        intent.putExtra("key", key);
        intent.putExtra("type", type);
        intent.putExtra("task", taskInfo);
        putLaunchExtras(intent, ruleConfig, null, "page_ad_task_splash");
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected boolean parseIntent(Intent intent) {
        key = intent.getStringExtra("key");
        type = intent.getIntExtra("type", 4);
        return !TextUtils.isEmpty(key);
    }

    @Override
    protected void onExposed() {
        eventAction = 1;
    }

    @Override
    protected EventBean createEventBean(String pageName) {
        return new EventBean.Builder().setPageName(pageName).build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!TextUtils.isEmpty(key)) {
            CallbackManager.getInstance().onEvent(type, key, eventAction);
        }
    }
}
