/*
 * Shared full-screen splash ad screen; subclasses supply intent parsing, the stats event, an
 * optional bottom image and an exposure hook. onCreate hides the navigation bar and lets content
 * draw into the display cutout. initData reads the extras written by putLaunchExtras and finishes
 * early if both the config and the position code are null or if parseIntent rejects the intent.
 * Otherwise it loads the ad into the container. Skip, time-over, dismiss and request errors all
 * finish the screen, Back is ignored, and the request is released in onDestroy.
 */
package com.lanrera.zxbook.ad.splash;

import com.lanrera.zxbook.R;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;

import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.config.AdRuleConfig;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.splash.SplashAdConfig;
import com.lanrera.android.ad.base.splash.ZXSplashAdListener;
import com.lanrera.android.ad.base.stats.EventBean;
import com.lanrera.android.logger.Logger;
import com.lanrera.android.utils.JsonUtil;
import com.lanrera.zxbook.base.arch.BaseActivity;
import com.lanrera.zxbook.reader.config.ReadingConfig;

import java.util.Map;

public abstract class BaseAdSplashActivity extends BaseActivity {
    @BindView(R.id.ad_container)
    FrameLayout mAdContainer;
    @BindView(R.id.tv_loading_tip)
    View loadingTip;
    @BindView(R.id.iv_bottom)
    ImageView ivBottom;


    private AdRuleConfig ruleConfig;
    private PositionCode positionCode;
    private String pageName;
    private AdRequest adRequest;

    /**
     * Writes the extras that initData reads back; the rule config is sent as JSON and the position
     * code as a Serializable.
     */
    protected static void putLaunchExtras(Intent intent, AdRuleConfig ruleConfig, PositionCode positionCode, String pageName) {
        intent.putExtra("rules", JsonUtil.toJson(ruleConfig));
        intent.putExtra("position_code", positionCode);
        intent.putExtra("page_name", pageName);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int uiflag = getWindow().getDecorView().getSystemUiVisibility();
        uiflag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(uiflag);
        // Android P and later use the cutout-mode window attribute, while older versions set a raw
        // visibility flag instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        } else {
            View decorView = getWindow().getDecorView();
            int flag = decorView.getSystemUiVisibility();
            flag |= 0x80;
            decorView.setSystemUiVisibility(flag);
        }

    }

    @Override
    protected final int getLayoutId() {
        return R.layout.zx_activity_ad_splash;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {

    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        ruleConfig = JsonUtil.fromJson(intent.getStringExtra("rules"), AdRuleConfig.class);
        positionCode = (PositionCode) intent.getSerializableExtra("position_code");
        pageName = intent.getStringExtra("page_name");
        if (positionCode == null && ruleConfig == null) {
            //策略和广告位不能同时为空
            Logger.d(tag, "initData() error");
            finish();
            return;
        }
        // Runs only after the slot-or-rules check, so subclasses see only intents that have at
        // least one of them.
        if (!parseIntent(intent)) {
            Logger.d(tag, "onInitData() error");
            finish();
            return;
        }
        int bottomResId = getBottomResId();
        // The base default of 0 leaves the bottom image as the layout defines it.
        if (bottomResId > 0) {
            ivBottom.setVisibility(View.VISIBLE);
            ivBottom.setImageResource(bottomResId);
        }
        loadAd();
    }

    private void loadAd() {
        SplashAdConfig adConfig = new SplashAdConfig();
        adConfig.setHorizontal(ReadingConfig.getInstance().isLandscape());
        adConfig.setTimeout(5000);
        adConfig.setPositionCode(positionCode);
        adConfig.setAdRuleConfig(ruleConfig);
        adConfig.setEventBean(createEventBean(pageName));
        adConfig.setContainer(mAdContainer);
        adConfig.setActivity(this);
        adConfig.setExpectHeight(640);
        adConfig.setExpectWidth(360);
        // The actual size is read from the container when loading starts and is 0 if the container
        // has not been laid out yet; the expected size of 360 by 640 is fixed.
        adConfig.setAdViewWidth(mAdContainer.getWidth());
        adConfig.setAdViewHeight(mAdContainer.getHeight());
        adConfig.setListener(new ZXSplashAdListener() {
            @Override
            public void onAdSkip() {
                finish();
            }

            @Override
            public void onAdTimeOver() {
                finish();
            }

            @Override
            public void onADDismissed() {
                finish();
            }

            @Override
            public void onAdRequest() {
                // The loading tip shows while a request is pending and is made invisible, not
                // gone, on success, so the layout keeps its space.
                setLoadingVisible(true);
            }

            @Override
            public void onAdRequestSuccess(AdRequest request) {
                setLoadingVisible(false);
            }

            @Override
            public void onAdRequestError(int code, String msg, AdRequest request) {
                finish();
            }

            @Override
            public void onAdExposed() {
                // Forwards to the subclass hook; the reader splash sets RESULT_OK here.
                onExposed();
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdStats(String s, Map<String, String> map) {

            }

            @Override
            public void onSelfAdClicked(String adId) {

            }
        });

        // Kept so that onDestroy can release it.
        adRequest = AdLoader.load(adConfig);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adRequest != null) {
            adRequest.release();
            adRequest = null;
        }
    }

    @Override
    public void onBackPressed() {
        // 开屏广告展示期间屏蔽返回键
    }

    @Override
    public boolean isTranslucentStatusBar() {
        return false;
    }

    /**
     * Subclasses return a drawable id to show a bottom image; 0 means none.
     */
    protected int getBottomResId() {
        return 0;
    }

    private void setLoadingVisible(boolean visible) {
        loadingTip.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    protected abstract void onExposed();

    protected abstract EventBean createEventBean(String pageName);

    /**
     * Returning false finishes the activity before any ad is loaded.
     */
    protected abstract boolean parseIntent(Intent intent);

}
