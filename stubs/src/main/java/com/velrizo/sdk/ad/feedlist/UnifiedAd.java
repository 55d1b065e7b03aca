package com.velrizo.sdk.ad.feedlist;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.velrizo.sdk.ad.AdError;
import com.velrizo.sdk.ad.video.UnifiedAdVideoListener;
import com.velrizo.sdk.ad.video.UnifiedAdVideoView;

import java.util.List;

/* Stand-in for the public API of the VelriZo ad mediation SDK (not served): no ad is ever loaded. */
public interface UnifiedAd {
    interface AdEventListener {
        void onAdExposed();
        void onAdClicked();
        void onAdError(AdError error);
    }

    View bindAdToView(Context context, View view, FrameLayout.LayoutParams params, List<View> clickViews, View closeView, AdEventListener listener);
    void bindMediaAdToView(UnifiedAdVideoView videoView, UnifiedAdVideoListener listener);
    void destroy();
    void resume();
    void show();
    String getTitle();
    String getDesc();
    String getImageUrl();
    String getIconUrl();
    boolean isVideoAd();
}
