/*
 * Runs an ad task screen. A header (vertical when type is 2, horizontal otherwise) describes the
 * task while a mixed feed/interaction ad loads into adContainer after layout. When either ad type
 * reports exposure, the header starts a countdown of taskInfo.duration seconds; at the end it
 * shows the final tips and the action button and sets the result to 1. A load error shows an error
 * state whose button retries the load, unless the task disables retry, in which case the countdown
 * starts anyway. On destroy the result in eventAction is sent to CallbackManager with type and
 * key, the ad is released and the stay time is tracked.
 */
package com.lanrera.zxbook.ad.task;

import com.lanrera.zxbook.R;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.lanrera.android.ad.base.AdListener;
import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.feed.FeedAdConfig;
import com.lanrera.android.ad.base.feed.ZXFeedAdListener;
import com.lanrera.android.ad.base.interaction.InteractionAdConfig;
import com.lanrera.android.ad.base.interaction.ZXInteractionAdListener;
import com.lanrera.android.ad.base.mix.MixAdConfig;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.base.arch.BaseActivity;
import com.lanrera.zxbook.base.config.AdConfig2;
import com.lanrera.zxbook.base.img.ImageLoader;
import com.lanrera.zxbook.base.stat.StatTracker2;
import com.lanrera.zxbook.hybrid.event.CallbackManager;
import com.lanrera.zxbook.utils.ResourceUtils;
import com.lanrera.zxbook.utils.TimeUtils;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 广告任务界面
 */
public class AdTaskActivity extends BaseActivity {
    private TextView hintView;
    private TextView tagView;
    /**
     * Set in initViews from TimeUtils.now(). onDestroy subtracts it from the current time to get
     * the stay_time it reports.
     */
    private long startTime;
    private FrameLayout adContainer;
    private LottieAnimationView animView;
    // 界面销毁时回传给任务回调的结果
    private int eventAction = 2;
    private AdTaskHead headView;
    private String key;
    /**
     * Type 2 selects the vertical head and the "more" click report. Type 1, the default when the
     * extra is missing, always shows the action button when the countdown ends.
     */
    private int type;
    boolean eventSent;
    /**
     * Handle of the current load. releaseAd releases it and sets it to null before each new load,
     * on error and on destroy.
     */
    private AdRequest adRequest;
    /**
     * Filled lazily by getTag.
     */
    private String pageName;
    private AdTaskInfo taskInfo;
    private AdRuleConfig ruleConfig;
    /**
     * Timer from startCountdown, disposed in onDestroy so that its callback does not update this
     * screen after it is gone.
     */
    private Disposable countdownDisposable;
    /**
     * Raw rules extra, kept so that retryLoad can rebuild ruleConfig from it.
     */
    private String rulesJson;

    /**
     * The rule config travels as a JSON string and taskInfo as a Serializable extra. initData
     * reads both back under the same keys, so the keys here and there must match.
     */
    public static void start(Context context, String key, int type, AdTaskInfo taskInfo, AdRuleConfig ruleConfig) {
        Intent intent = new Intent(context, AdTaskActivity.class);
        intent.putExtra("key", key);
        intent.putExtra("type", type);
        intent.putExtra("task", taskInfo);
        intent.putExtra("rules", JsonUtil.toJson(ruleConfig));
        context.startActivity(intent);
        Logger.i("AdTaskActivity", "start: " + intent.toUri(Intent.URI_INTENT_SCHEME));
    }

    @Override
    public int getLayoutId() {
        return R.layout.zx_activity_ad_task;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        View iv_close = findViewById(R.id.iv_close);
        adContainer = (FrameLayout) findViewById(R.id.ad_container);
        hintView = (TextView) findViewById(R.id.tv_hint);
        tagView = (TextView) findViewById(R.id.tv_tag);

        // Closing only finishes the screen. The result reported is whatever eventAction holds at
        // destroy.
        iv_close.setOnClickListener(v -> finish());
        startTime = TimeUtils.now();
    }


    /**
     * On a type 2 task the tap is recorded as result 3 and reported as a "more" click before the
     * screen finishes. Other types just finish with the current eventAction.
     */
    private void onActionClick() {
        if (type == 2) {
            eventAction = 3;
            reportMoreClick();
        }
        finish();
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        key = intent.getStringExtra("key");
        type = intent.getIntExtra("type", 1);
        taskInfo = (AdTaskInfo) intent.getSerializableExtra("task");
        ruleConfig = JsonUtil.fromJson(intent.getStringExtra("rules"), AdRuleConfig.class);
        rulesJson = intent.getStringExtra("rules");
        // Without a key, a task or parseable rules the screen closes at once, and onDestroy then
        // reports the default result 2.
        if (TextUtils.isEmpty(key) || taskInfo == null || ruleConfig == null) {
            Logger.d("AdTaskActivity", "initData() error");
            finish();
            return;
        }
        StatTracker2.trackEvent("page_ad_task", "type", String.valueOf(type));
        // The head is created and bound before the ad load is posted, so its views exist when the
        // ad callbacks arrive.
        headView = createHead((ViewStub) findViewById(R.id.vs_ad_task_head));
        headView.bindInfo(taskInfo);
        AdConfig2.FREE_AD_TIP.getValue();
        // Posting defers loading until after layout. The container's width and height passed to
        // the ad configs are then measured values rather than 0.
        adContainer.post(() -> {
            loadAd();
        });
    }

    /**
     * Builds one MixAdConfig that holds a feed config and an interaction config, both sized to the
     * container, adds the rules and starts AdLoader.load. Any earlier request is released first,
     * so only one request is held at a time.
     */
    private void loadAd() {
        releaseAd();

        int width = 0;
        int height = 0;
        if (adContainer != null) {
            width = adContainer.getWidth();
            height = adContainer.getHeight();
        }

        AdRuleConfig adRuleConfig = ruleConfig;
        MixAdConfig mixAdConfig = new MixAdConfig();
        FeedAdConfig feedAdConfig = new FeedAdConfig();
        // Only one feed ad is requested, and onAdViewCreated uses only the first view.
        feedAdConfig.setAdCount(1);
        feedAdConfig.setAdViewWidth(width);
        feedAdConfig.setAdViewHeight(height);
        feedAdConfig.setListener(new ZXFeedAdListener() {

            @Override
            public void onAdViewCreated(List<View> views, AdRequest adRequest) {
                if (views != null && views.size() > 0) {
                    // A null or empty view list is ignored, which leaves the loading head in
                    // place.
                    addAdView(views.get(0));
                }
            }

            @Override
            public void onAdRequestError(int errCode, @Nullable String reason, @Nullable AdRequest adRequest) {
                // An error from any of the three listeners leads to onAdError.
                onAdError();
            }

            @Override
            public void onAdExposed() {
                // Exposure, not view creation, is what starts the countdown.
                onAdExposed2();
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdStats(String stats, Map<String, String> extras) {

            }

            @Override
            public void onAdRequest() {

            }

            @Override
            public void onAdRequestSuccess(@Nullable AdRequest adRequest) {

            }

            @Override
            public void onAdFreeClicked() {

            }
        });
        feedAdConfig.setActivity(this);
        mixAdConfig.setFeedAdConfig(feedAdConfig);
        InteractionAdConfig interactionAdConfig = new InteractionAdConfig();
        interactionAdConfig.setExpectWidth(264);
        interactionAdConfig.setExpectHeight(176);
        interactionAdConfig.setActivity(this);
        interactionAdConfig.setAdViewWidth(width);
        interactionAdConfig.setAdViewHeight(height);
        interactionAdConfig.setListener(new ZXInteractionAdListener() {
            @Override
            public void onAdRequestError(int errCode, @Nullable String reason, @Nullable AdRequest adRequest) {
                onAdError();
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdStats(String stats, Map<String, String> extras) {

            }

            @Override
            public void onAdExposed() {
                onAdExposed2();
            }

            @Override
            public void onAdRequest() {

            }

            @Override
            public void onAdViewCreated(List<View> views, AdRequest adRequest) {
                if (views != null && views.size() > 0) {
                    addAdView(views.get(0));
                }
            }

            @Override
            public void onAdRequestSuccess(@Nullable AdRequest adRequest) {

            }
        });
        mixAdConfig.setInteractionAdConfig(interactionAdConfig);
        // The mix-level listener acts only on errors. Exposure is handled by the feed and
        // interaction listeners.
        mixAdConfig.setListener(new AdListener() {
            @Override
            public void onAdRequestError(int errCode, @Nullable String reason, @Nullable AdRequest adRequest) {
                onAdError();
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdStats(String stats, Map<String, String> extras) {

            }

            @Override
            public void onAdExposed() {

            }

            @Override
            public void onAdRequest() {

            }

            @Override
            public void onAdRequestSuccess(@Nullable AdRequest adRequest) {

            }
        });
        mixAdConfig.setAdRuleConfig(adRuleConfig);

        // Kept so that releaseAd can free the request later.
        adRequest = AdLoader.load(mixAdConfig);
    }

    /**
     * The height goes back to WRAP_CONTENT because showError fixes it to the error height. The
     * container is emptied first, so a retry never shows two ads.
     */
    private void addAdView(View view) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adContainer.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        adContainer.setLayoutParams(layoutParams);
        adContainer.removeAllViews();
        adContainer.addView(view);
    }


    /**
     * Frees the failed request before the head switches to its error state.
     */
    private void onAdError() {
        releaseAd();
        headView.showError(taskInfo);
    }

    private void onAdExposed2() {
        headView.startCountdown(taskInfo);
    }

    /**
     * Replaces the looping loading animation set up in bindViews with the end animation, played
     * once (repeat count 0).
     */
    private void playEndAnimation() {
        animView.cancelAnimation();
        animView.setAnimation(R.raw.zx_data2);
        animView.setRepeatCount(0);
        animView.playAnimation();
    }

    @Override
    protected void onDestroy() {
        // The countdown is disposed before the result is reported, so the timer cannot change
        // eventAction after that point. Then the ad is freed and the stay time is tracked under
        // getTag().
        super.onDestroy();
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
        }
        reportEvent(eventAction);
        releaseAd();
        // For example, startTime 1000 and now 6500 give stay_time "5500", in the units of
        // TimeUtils.now().
        long stayTime = TimeUtils.now() - startTime;
        HashMap<String, String> map = new HashMap<>();
        map.put("stay_time", String.valueOf(stayTime));
        StatTracker2.trackPageEvent("open_new_page_time_from_welfare", getTag(), map);
    }

    private void releaseAd() {
        if (adRequest != null) {
            adRequest.release();
            adRequest = null;
        }
    }

    /**
     * Passes type, key and the result code to CallbackManager.
     */
    private void reportEvent(int event) {
        eventSent = true;
        CallbackManager.getInstance().onEvent(type, key, event);
    }

    @Override
    protected String getTag() {
        // Computed once. For example, if super.getTag() returns "T" and type is 2, the tag is
        // "T_2". Because the value is cached, type must already have been read from the intent
        // before the first call.
        if (pageName == null) {
            pageName = String.format("%s_%s", super.getTag(), type);
        }
        return pageName;
    }

    /**
     * 上报点击更多按钮
     */
    private void reportMoreClick() {
        StatTracker2.trackPageEvent("click_ad_task_more", getTag(), (Map<String, String>) null);
    }

    /**
     * 重新加载广告
     */
    private void retryLoad() {
        // ruleConfig is rebuilt from the stored JSON rather than reused. The head is then reset
        // from the error state to the task info before loading again.
        ruleConfig = JsonUtil.fromJson(rulesJson, AdRuleConfig.class);
        headView.hideViews();
        headView.bindInfo(taskInfo);
        loadAd();
    }

    AdTaskHead createHead(ViewStub stub) {
        // Type 2 gets the vertical head; any other value gets the horizontal one.
        return type == 2 ? new AdTaskVerticalHead(stub) : new AdTaskHorizontalHead(stub);
    }

    /**
     * 竖版任务头部
     */
    class AdTaskVerticalHead extends AdTaskHead {

        /**
         * These fields are assigned in bindViews, which runs from the AdTaskHead constructor
         * before this class's field initializers. Giving any of them an initializer such as = null
         * would overwrite the bound views.
         */
        private TextView descView;
        private ImageView imageView;
        private TextView titleView;
        private View animContainer;
        private View iconContainer;

        public AdTaskVerticalHead(ViewStub stub) {
            super(stub);
        }

        @Override
        void initLayoutId() {
            layoutRes = R.layout.zx_activity_ad_task_head_ver;
        }

        @Override
        public void bindViews() {
            super.bindViews();

            descView = (TextView) findViewById(R.id.desc);
            imageView = (ImageView) findViewById(R.id.image);
            titleView = (TextView) findViewById(R.id.title);
            animContainer = findViewById(R.id.ll_anim);
            iconContainer = findViewById(R.id.ll_icon);
        }

        @Override
        public void showError(AdTaskInfo taskInfo) {
            super.showError(taskInfo);

            // Tasks without retry keep their title and icons, because super.showError has already
            // started the countdown for them.
            if (taskInfo.disableRetry) {
                return;
            }

            //隐藏任务相关内容
            titleView.setVisibility(View.GONE);
            iconContainer.setVisibility(View.GONE);
        }

        /**
         * Shows either the image/description block (when showImg is set) or the animation block.
         * It then sets the title, the tips and a tinted button, hiding each part whose data is
         * missing.
         */
        public void bindInfo(AdTaskInfo taskInfo) {
            tipsView.setText(taskInfo.getLoadingTips());
            tipsView.setTextColor(getResources().getColor(R.color.zx_text_color));

            boolean hasContent;
            if (taskInfo.showImg) {
                animContainer.setVisibility(View.GONE);
                hasContent = false;
                if (taskInfo.img != null) {
                    ImageLoader.load(imageView, taskInfo.img);
                    imageView.setVisibility(View.VISIBLE);
                    hasContent = true;
                } else {
                    imageView.setVisibility(View.GONE);
                }

                if (taskInfo.desc != null) {
                    descView.setText(taskInfo.desc);
                    descView.setVisibility(View.VISIBLE);
                    hasContent = true;
                } else {
                    descView.setVisibility(View.GONE);
                }

                // For example, img null and desc "abc" give hasContent true, so the icon block
                // shows with only the description visible.
                if (!hasContent) {
                    iconContainer.setVisibility(View.GONE);
                } else {
                    iconContainer.setVisibility(View.VISIBLE);
                }

            } else {
                iconContainer.setVisibility(View.GONE);
                animContainer.setVisibility(View.VISIBLE);
            }

            if (taskInfo.title != null) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(taskInfo.title);
            } else {
                titleView.setVisibility(View.GONE);
            }

            // Visibility is decided by showTips, even though the text set above is the loading
            // tips.
            if (!TextUtils.isEmpty(taskInfo.showTips)) {
                tipsView.setVisibility(View.VISIBLE);
            } else {
                tipsView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(taskInfo.btnText)) {
                actionButton.setText(taskInfo.btnText);
                // Blue is the fallback colour. btnColor replaces it only when Color.parseColor
                // accepts the string, so a value such as "not-a-color" keeps blue.
                int color = getResources().getColor(R.color.zx_color_blue_light);
                if (taskInfo.btnColor != null) {
                    try {
                        color = Color.parseColor(taskInfo.btnColor);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
                actionButton.setBackgroundTintList(ColorStateList.valueOf(color));
                actionButton.setTextColor(Color.WHITE);
                actionButton.setVisibility(View.VISIBLE);
            } else {
                //没有按钮文字隐藏按钮
                actionButton.setVisibility(View.GONE);
            }

        }
    }

    /**
     * 横版任务头部
     */
    class AdTaskHorizontalHead extends AdTaskHead {

        public AdTaskHorizontalHead(ViewStub stub) {
            super(stub);
        }

        @Override
        void initLayoutId() {
            layoutRes = R.layout.zx_activity_ad_task_head_hor;
        }

        @Override
        public void showError(AdTaskInfo taskInfo) {
            super.showError(taskInfo);
        }

        /**
         * Sets only the tips and the button text. An empty btnText falls back to the
         * zx_go_to_obtain string.
         */
        public void bindInfo(AdTaskInfo taskInfo) {
            tipsView.setText(taskInfo.getLoadingTips());
            tipsView.setTextColor(getResources().getColor(R.color.zx_text_color));
            //设置按钮
            if (TextUtils.isEmpty(taskInfo.btnText)) {
                actionButton.setText(R.string.zx_go_to_obtain);
            } else {
                actionButton.setText(taskInfo.btnText);
            }
        }
    }

    /**
     * Header shown above the ad, inflated from a ViewStub. Subclasses supply the layout and decide
     * how task info is bound. This base class handles the error state, the reset from it and the
     * countdown.
     */
    abstract class AdTaskHead {
        private final ViewStub stub;
        protected int layoutRes;
        protected TextView tipsView;
        protected TextView actionButton;

        public AdTaskHead(ViewStub stub) {
            this.stub = stub;
            // initLayoutId must run before bindViews, because inflation reads layoutRes.
            initLayoutId();
            bindViews();
        }

        abstract void initLayoutId();

        /**
         * Undoes showError: hides the button and clears its tint, restores the onActionClick
         * listener that showError replaced, and hides the hint and tag. It acts only once the stub
         * has been inflated and so removed from its parent.
         */
        private void hideViews() {
            if (stub == null || stub.getParent() != null) {
                return;
            }
            actionButton.setVisibility(View.GONE);
            actionButton.setBackgroundTintList(null);
            actionButton.setOnClickListener(v -> onActionClick());
            hintView.setVisibility(View.GONE);
            tagView.setVisibility(View.GONE);
            adContainer.setVisibility(View.VISIBLE);
        }

        @CallSuper
        public void bindViews() {
            // A stub with no parent is either null-guarded or already inflated, so inflation and
            // view binding happen at most once.
            if (stub == null || stub.getParent() == null) {
                return;
            }
            stub.setLayoutResource(layoutRes);
            stub.inflate();

            // animView is an activity field, so playEndAnimation and showError both act on this
            // head's animation view.
            animView = (LottieAnimationView) AdTaskActivity.this.findViewById(R.id.view_anim);
            tipsView = (TextView) AdTaskActivity.this.findViewById(R.id.tips);
            actionButton = (TextView) AdTaskActivity.this.findViewById(R.id.action);
            actionButton.setOnClickListener(v -> onActionClick());

            animView.setAnimation(R.raw.zx_data1);
            animView.setRepeatMode(LottieDrawable.RESTART);
            animView.setRepeatCount(LottieDrawable.INFINITE);
            animView.playAnimation();
        }

        /**
         * Shows the hint and tag. It then either starts the countdown directly (disableRetry), or
         * turns the action button into a red retry button, switches the tips to the error text,
         * swaps the animation for an error icon and fixes the ad container height.
         */
        public void showError(AdTaskInfo taskInfo) {
            tagView.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.VISIBLE);

            // 不能重试的任务直接进行倒计时
            if (taskInfo.disableRetry) {
                onAdExposed2();
                return;
            }
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.zx_text_color_red)));
            actionButton.setTextColor(getResources().getColor(R.color.zx_white));
            actionButton.setText(R.string.zx_retry_now);
            // This replaces the action listener, so until the next retry the button retries instead of
            // closing.
            actionButton.setOnClickListener(v -> retryLoad());

            tipsView.setText(R.string.zx_task_error);
            tipsView.setTextColor(getResources().getColor(R.color.zx_text_color_black_60));
            animView.setImageResource(R.drawable.zx_ic_error);
            // The container height is fixed here so the error layout has room; addAdView resets it
            // to wrap content.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adContainer.getLayoutParams();
            layoutParams.height = ResourceUtils.getDimensionPixelSize(R.dimen.zx_distance_148);
            adContainer.setLayoutParams(layoutParams);
        }

        public abstract void bindInfo(AdTaskInfo taskInfo);

        public final void startCountdown(AdTaskInfo taskInfo) {
            // Flowable.timer emits once after duration seconds and is observed on the main thread
            // because it updates views. For example, duration 15 shows showTips and the button 15
            // s after exposure and sets eventAction to 1. A duration of 0 fires at once.
            countdownDisposable = Flowable.timer(taskInfo.duration, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).doOnNext(x -> {
                tipsView.setText(taskInfo.getShowTips());
                tipsView.setTextColor(ResourceUtils.getColor(R.color.zx_text_color));
                // Type 1 always shows the button; other types show it only when btnText is set.
                if (type == 1) {
                    actionButton.setVisibility(View.VISIBLE);
                } else {
                    actionButton.setVisibility(TextUtils.isEmpty(taskInfo.btnText) ? View.GONE : View.VISIBLE);
                }
                eventAction = 1;
                playEndAnimation();
            }).subscribe();
        }
    }


}
