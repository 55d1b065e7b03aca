package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

/* Stand-in for the Tencent GDT ad SDK (not served): no ad is ever loaded. */
public interface SplashADListener {
    void onADLoaded(long expireTimestamp);
    void onADDismissed();
    void onNoAD(AdError error);
    void onADPresent();
    void onADClicked();
    void onADTick(long millisUntilFinished);
    void onADExposure();
}
