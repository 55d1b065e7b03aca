package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

/*
 * Stand-in for the ByteDance ad SDK (not served): every load answers "no ad" through onError,
 * posted to the main thread, never synchronously.
 */
public class TTAdNative {
    public static final int NO_AD = 20001;

    public interface ErrorListener {
        void onError(int code, String message);
    }

    public interface NativeExpressAdListener extends ErrorListener {
        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    public interface FeedAdListener extends ErrorListener {
        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface RewardVideoAdListener extends ErrorListener {
        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface SplashAdListener extends ErrorListener {
        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface FullScreenVideoAdListener extends ErrorListener {
        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    /**
     * Every load ends here in onError(NO_AD) on the main thread, never a load or cached callback;
     * the real SDK requests ads from its server.
     */
    private static void noAd(ErrorListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onError(NO_AD, "no ad"));
    }

    public void loadFeedAd(AdSlot slot, FeedAdListener listener) { noAd(listener); }
    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) { noAd(listener); }
    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) { noAd(listener); }
    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) { noAd(listener); }
    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) { noAd(listener); }
    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) { noAd(listener); }
    /**
     * The timeout is ignored and onTimeout is never called.
     */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) { noAd(listener); }
}
