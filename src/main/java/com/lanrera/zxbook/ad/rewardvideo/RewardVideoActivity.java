/*
 * Shows a full-screen reward video ad, decides afterwards whether to grant free reading time, and
 * tells AdManager how it ended. The static starters pack their arguments into Intent extras.
 * initViews reads them back, builds a RewardVideoAdConfig from either a JSON rule config or a slot
 * chosen by source, and loads the ad. Listener callbacks record the outcome in rewardVerified and
 * rewardFailed. Closing the ad, or under USE_CHANNEL_ADBU a returning activity result, runs
 * requestAwardAndFinish, while a load error runs onAdFailed; onDestroy then reports both flags and
 * releases the request.
 */
package com.lanrera.zxbook.ad.rewardvideo;

import com.lanrera.zxbook.R;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.ZxAdSlot;
import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.stats.EventBean;
import com.lanrera.android.ad.base.video.RewardVideoAdConfig;
import com.lanrera.android.ad.base.video.ZXRewardVideoAdListener;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.android.utils.NetworkUtils;
import com.lanrera.android.utils.ToastUtil;
import com.lanrera.zxbook.ad.AdManager;
import com.lanrera.zxbook.ad.task.AdTaskInfo;
import com.lanrera.zxbook.base.arch.BaseActivity;
import com.lanrera.zxbook.common.BuildFlags;
import com.lanrera.zxbook.hybrid.event.CallbackManager;
import com.lanrera.zxbook.user.award.AdAwardManager;

import io.reactivex.Observable;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

public class RewardVideoActivity extends BaseActivity {

    /**
     * Set only when the activity is launched through startTask. A non-null value puts it in task
     * mode, where requestAwardAndFinish and onAdFailed report a result through reportEvent.
     */
    private AdRuleConfig ruleConfig;
    /**
     * Task key and ad type are handed to CallbackManager by reportEvent; adType falls back to 5
     * when the extra is absent.
     */
    private String key;
    private int adType;
    /**
     * Becomes true at the first onPause and is never reset while the activity lives; onBackPressed
     * ignores Back until it is set.
     */
    private boolean hasPaused;
    private String tip;
    private boolean fetchAwardInfo;
    private String source;
    /**
     * Both flags go to AdManager in onDestroy. onRewardVerify clears rewardFailed, and onAdFailed
     * sets it and clears rewardVerified, so the last callback decides the reported outcome.
     */
    private boolean rewardVerified;
    private boolean rewardFailed;
    private RewardVideoAwardInfo awardInfo;
    private AdRequest adRequest;

    public static void start(Context context, String source, String pageName, String tip) {
        startWithFetch(context, source, pageName, tip, true);
    }

    /**
     * Refuses the gain_read_time source when USE_CHANNEL_SDKABOUT is on. It also does nothing
     * while RewardVideoTimeManager reports a cooldown, which shows its own toast.
     */
    public static void startWithFetch(Context context, String source, String pageName, String tip, boolean fetchAwardInfo) {
        if ("gain_read_time".equals(source) && BuildFlags.USE_CHANNEL_SDKABOUT) {
            ToastUtil.showShort("当前版本暂不支持此活动");
            return;
        }

        if (RewardVideoTimeManager.getInstance().isCoolingDown(true)) {
            return;
        }

        Intent intent = new Intent(context, RewardVideoActivity.class);
        intent.putExtra("source", source);
        intent.putExtra("pageName", pageName);
        intent.putExtra("tip", tip);
        intent.putExtra("fetchAwardInfo", fetchAwardInfo);
        context.startActivity(intent);
    }

    /**
     * 激励视频任务
     *
     * @param context      {@link Context} for start
     * @param key          任务key
     * @param adType       广告类型
     * @param taskInfo     任务详细信息
     * @param adRuleConfig 广告策略配置
     */
    public static void startTask(Context context, String key, int adType, AdTaskInfo taskInfo, AdRuleConfig adRuleConfig) {
        // The rule config travels as a JSON string under rules; initViews parses it back, and a
        // non-null result switches the activity into task mode.
        Intent intent = new Intent(context, RewardVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        bundle.putInt("type", adType);
        //需要把config参数改成json格式传递。
        String json = (JsonUtil.toJson(adRuleConfig));
        bundle.putString("rules", json);
        bundle.putSerializable("task", taskInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activitiy_reward_video;
    }

    /**
     * Reads the extras written by start, startWithFetch or startTask; missing extras stay null or
     * false, and an empty tip falls back to a fixed default message.
     */
    @Override
    public void initViews(Bundle bundle) {
        hasPaused = false;
        awardInfo = new RewardVideoAwardInfo();
        source = getIntent().getStringExtra("source");
        String pageName = getIntent().getStringExtra("pageName");
        fetchAwardInfo = getIntent().getBooleanExtra("fetchAwardInfo", false);
        awardInfo.source = source;

        ruleConfig = JsonUtil.fromJson(getIntent().getStringExtra("rules"), AdRuleConfig.class);
        key = getIntent().getStringExtra("key");
        adType = getIntent().getIntExtra("type", 5);

        tip = getIntent().getStringExtra("tip");
        if (TextUtils.isEmpty(tip)) {
            tip = "服务器忙,请稍后再试";
        }

        RewardVideoAdConfig adConfig = new RewardVideoAdConfig();
        // With a rule config the slot comes from the rules. Without one, the slot is picked from
        // source: for example, video_after_ad maps to CREDIT_EARN just like credit_earn, and an
        // unknown or null source falls through to REWARD_VIDEO.
        if (ruleConfig != null) {
            adConfig.setAdRuleConfig(ruleConfig);
        } else {
            ZxAdSlot position = TextUtils.equals(source, "chapter_end") ?
                    ZxAdSlot.CHAPTER_END :
                    TextUtils.equals(source, "credit_earn") ?
                            ZxAdSlot.CREDIT_EARN :
                            TextUtils.equals(source, "gain_read_time") ?
                                    ZxAdSlot.GET_READ_TIME :
                                    TextUtils.equals(source, "reader_credit_earn") ?
                                            ZxAdSlot.READER_CREDIT_EARN :
                                            TextUtils.equals(source, "free_feed") ?
                                                    ZxAdSlot.FREE_FEED :
                                                    TextUtils.equals(source, "video_after_ad") ?
                                                            ZxAdSlot.CREDIT_EARN :
                                                            ZxAdSlot.REWARD_VIDEO;
            adConfig.setPositionCode(position.convert2PositionCode());
        }
        adConfig.setEventBean(new EventBean.Builder().setPageName(pageName).setSource(source).build());
        adConfig.setHorizontal(false);
        // The SDK receives this activity to show the video in, with horizontal turned off.
        adConfig.setActivity(this);

        adConfig.setListener(new ZXRewardVideoAdListener() {
            @Override
            public void onAdRequest() {

            }

            @Override
            public void onAdRequestSuccess(AdRequest request) {

            }

            @Override
            public void onAdRequestError(int code, String msg, AdRequest request) {
                Logger.d(tag, "onAdRequestError msg : " + msg);
                onAdFailed();
            }

            @Override
            public void onAdExposed() {

            }

            @Override
            public void onVideoComplete() {
                Logger.d(tag, "onVideoComplete");
            }

            @Override
            public void onVideoError() {
                Logger.d(tag, "onVideoError");
            }

            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                rewardVerified = rewardVerify;
                rewardFailed = false;
                if (rewardVerify) {
                    RewardVideoTimeManager.getInstance().recordRewardTime();
                }
            }

            @Override
            public void onAdSkip() {
                Logger.d(tag, "onAdSkip");
            }

            @Override
            public void onAdClose() {
                Logger.d(tag, "onAdClose");
                if (!BuildFlags.USE_CHANNEL_ADBU)
                    requestAwardAndFinish(fetchAwardInfo, source);
            }

            @Override
            public void onAdClicked() {
                Logger.d(tag, "onAdClicked");
            }

            @Override
            public void onAdStats(String s, Map<String, String> map) {

            }
        });

        // Kept so that onDestroy can release it.
        adRequest = AdLoader.load(adConfig);
    }

    @Override
    public void initData() {

    }

    /**
     * Reports the task result (1 if verified, 2 if not) in task mode, then finishes. Only when
     * fetching was requested, the source is gain_read_time and the reward was verified does it
     * first ask AdAwardManager for free reading time on an IO thread.
     */
    private void requestAwardAndFinish(boolean fetchAwardInfo, String source) {

        if (ruleConfig != null) {
            //上报做task类型的结果
            reportEvent(rewardVerified ? 1 : 2);
        }
        if (fetchAwardInfo && "gain_read_time".equals(source) && rewardVerified) {
            addDisposable(Observable.fromCallable((Callable<Integer>) () ->
                            AdAwardManager.getInstance().receiveFreeReadTime()
                    )
                            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                            .doFinally(() -> {
                                finish();
                            })
                            .subscribe((io.reactivex.functions.Consumer<Integer>) freeTimeMinutes -> {
                                Logger.d(tag, "RewardVideoActivity---onAdClose() called with: freeTimeMinutes = [" + freeTimeMinutes + "]");
                                // A zero or negative result leaves awardInfo unawarded and shows
                                // no toast.
                                if (freeTimeMinutes > 0) {
                                    awardInfo.awarded = true;
                                    awardInfo.freeReadTime = freeTimeMinutes;
                                    String timeStr;
                                    // Picks the unit by integer division: 5400 gives 5400 / 3600 =
                                    // 1 hour, 3600 gives 60 minutes, 150 gives 150 / 60 = 2
                                    // minutes, and 60 or less is shown as seconds.
                                    if (freeTimeMinutes > 60 * 60) {
                                        timeStr = freeTimeMinutes / (60 * 60) + "小时";
                                    } else if (freeTimeMinutes > 60) {
                                        timeStr = freeTimeMinutes / 60 + "分钟";
                                    } else {
                                        timeStr = freeTimeMinutes + "秒";
                                    }
                                    ToastUtil.showShort(String.format(Locale.CHINA, "恭喜获得%s免费阅读时长", timeStr));

                                }
                            }, (io.reactivex.functions.Consumer<Throwable>) t -> Logger.d(tag, t))

            );
        } else {
            finish();
        }
    }

    /**
     * In task mode it reports result 2. When the device is offline it swaps the tip for a
     * no-network message, then shows the tip and marks the reward failed before finishing.
     */
    private void onAdFailed() {
        if (ruleConfig != null) {
            reportEvent(2);
        }
        if (!NetworkUtils.isOnline(this)) {
            tip = "无网络";
        }
        ToastUtil.showShort(tip);
        rewardVerified = false;
        rewardFailed = true;
        finish();
    }

    /**
     * Notifying here covers every way out, including failures and Back, after the outcome flags
     * have reached their final values.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManager.getInstance().notifyRewardVideoFinished(awardInfo, rewardVerified, rewardFailed);
        if (adRequest != null) {
            adRequest.release();
            adRequest = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hasPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d(tag, "onResume mHasPause : " + hasPaused);

    }

    /**
     * Result codes are 1 for a verified reward and 2 for no reward or a failed load.
     */
    private void reportEvent(int result) {
        CallbackManager.getInstance().onEvent(adType, key, result);
    }

    /**
     * Back is swallowed until the activity has been paused at least once.
     */
    @Override
    public void onBackPressed() {
        Logger.d(tag, "onBackPressed mHasPause : " + hasPaused);
        if (hasPaused) {
            super.onBackPressed();
        }
    }

    /**
     * Under USE_CHANNEL_ADBU the award step runs when a launched activity returns, and if no
     * verification arrived the cooldown is started anyway.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (BuildFlags.USE_CHANNEL_ADBU) {
            if (!rewardVerified) {
                RewardVideoTimeManager.getInstance().recordRewardTime();
            }
            requestAwardAndFinish(fetchAwardInfo, source);
        }
    }
}
