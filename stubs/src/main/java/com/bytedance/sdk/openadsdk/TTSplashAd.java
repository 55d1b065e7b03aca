package com.bytedance.sdk.openadsdk;

import android.view.View;

/* Stand-in for the ByteDance ad SDK (not served): no ad is ever loaded. */
public interface TTSplashAd {
    interface AdInteractionListener {
        void onAdClicked(View view, int type);
        void onAdShow(View view, int type);
        void onAdSkip();
        void onAdTimeOver();
    }

    View getSplashView();
    void setNotAllowSdkCountdown();
    void setSplashInteractionListener(AdInteractionListener listener);
    void setDownloadListener(TTAppDownloadListener listener);
}
