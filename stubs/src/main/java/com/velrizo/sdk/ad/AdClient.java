package com.velrizo.sdk.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/*
 * Stand-in for the public API of the VelriZo ad mediation SDK (not served): every request answers
 * "no ad" through its listener's onAdError, posted to the main thread, never synchronously.
 */
public final class AdClient {
    public static final int NO_AD = 40001;

    private AdClient() {
    }

    public static void init(Context context) {
    }

    public static AdRequest.Builder makeAdRequestBuilder(Activity activity) {
        return new AdRequest.Builder(activity);
    }

    public static void loadAd(AdRequest request) {
        AdError error = new AdError(NO_AD, "no ad");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (request.unifiedAdListener != null) {
                request.unifiedAdListener.onAdError(error);
            }
            if (request.rewardListener != null) {
                request.rewardListener.onAdError(error);
            }
            if (request.splashAdListener != null) {
                request.splashAdListener.onAdError(error);
            }
        });
    }
}
