/*
 * Start screen: initData first makes sure the agreement is accepted, asking through
 * PermissionManager's dialog when needed. Then loadSplashAd requests a splash ad into the ad
 * container. A skip, the ad's time running out, its dismissal or a request error all lead to
 * goMain. goMain opens the main screen once, passing on the intent's data URI if there is one, and
 * finishes this screen. The ad request is released when the activity is destroyed.
 */
package com.lanrera.zxbook.splash;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import com.lanrera.android.ad.base.AdLoader;
import com.lanrera.android.ad.base.AdRequest;
import com.lanrera.android.ad.base.config.PositionCode;
import com.lanrera.android.ad.base.splash.SplashAdConfig;
import com.lanrera.android.ad.base.splash.ZXSplashAdListener;
import com.lanrera.zxbook.MainActivity;
import com.lanrera.zxbook.R;
import com.lanrera.zxbook.base.arch.BaseActivity;
import com.lanrera.zxbook.utils.PermissionManager;

import java.util.Map;

/**
 * The launcher. On the first start the user accepts the agreement (PermissionManager; declining
 * closes the app); then
 * the splash ad is requested and, once it is over or there is none, the main screen opens with the
 * link this screen was started with.
 */
public class SplashActivity extends BaseActivity {
    private AdRequest adRequest;
    /**
     * Set by the first goMain call, so later ad callbacks do not open the main screen again.
     */
    private boolean leaving;

    public static void start(Context context, Uri uri) {
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setData(uri);
        // Starting an activity from a context that is not an Activity needs a new task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.zx_activity_splash;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
    }

    @Override
    public void initData() {
        if (PermissionManager.getInstance().hasPermission()) {
            loadSplashAd();
            return;
        }
        // The permission is checked again after the dialog closes: if it was accepted the ad is
        // loaded, otherwise this screen finishes.
        PermissionManager.getInstance().showPermissionDialog(this).setOnDismissListener(d -> {
            if (PermissionManager.getInstance().hasPermission()) {
                loadSplashAd();
            } else {
                finish();
            }
        });
    }

    private void loadSplashAd() {
        ViewGroup container = findViewById(R.id.ad_container);
        SplashAdConfig config = new SplashAdConfig();
        config.setPositionCode(PositionCode.first);
        config.setTimeout(3000);
        config.setContainer(container);
        config.setActivity(this);
        config.setListener(new ZXSplashAdListener() {
            @Override public void onAdSkip() { goMain(); }
            @Override public void onAdTimeOver() { goMain(); }
            @Override public void onADDismissed() { goMain(); }
            @Override public void onSelfAdClicked(String adId) { }
            @Override public void onAdRequest() { }
            @Override public void onAdRequestSuccess(AdRequest request) { }
            // A request error moves straight on, so a missing ad never holds the user here. A
            // successful request waits for a skip, the time running out or a dismissal.
            @Override public void onAdRequestError(int code, String msg, AdRequest request) { goMain(); }
            @Override public void onAdExposed() { }
            @Override public void onAdClicked() { }
            @Override public void onAdStats(String event, Map<String, String> map) { }
        });
        adRequest = AdLoader.load(config);
    }

    private void goMain() {
        if (leaving || isFinishing()) {
            return;
        }
        leaving = true;
        Uri uri = getIntent().getData();
        if (uri != null) {
            MainActivity.startWithUri(this, uri);
        } else {
            MainActivity.start(this);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // adRequest stays null when no ad was requested, for example when the agreement was
        // declined.
        if (adRequest != null) {
            adRequest.release();
        }
        super.onDestroy();
    }
}
